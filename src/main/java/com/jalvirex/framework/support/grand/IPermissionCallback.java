/*
 * Receives a permission request's outcome: full grant, the denied list, or the flagged list.
 */
package com.jalvirex.framework.support.grand;

import java.util.List;

public interface IPermissionCallback {
    void onGrant();

    void onDenied(List<String> notGrantperms);

    void needShowRationale(List<String> needShowRationalePermission);
}
