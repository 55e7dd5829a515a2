// Stand-in for the device-identifier SDK's callback (com.bun.supplier.IIdentifierListener); the real SDK is not available.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
