/*
 * Deprecated alias that adds nothing to the permission callback interface it extends.
 */
package com.android.thinkive.framework.grand;

@Deprecated
public interface IPermissionCallback extends com.jalvirex.framework.support.grand.IPermissionCallback {

}
