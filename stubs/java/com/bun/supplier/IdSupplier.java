// Stand-in for the device-identifier SDK's id supplier (com.bun.supplier.IdSupplier); the real SDK is not available.
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();
}
