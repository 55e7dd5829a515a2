/*
 * A callback for a permission check, with one method for success and one for failure.
 */
package com.galvolin.engine;

public interface PermissionCheckListener {

    void onCheckSuccess();

    void onCheckFailed();
}
