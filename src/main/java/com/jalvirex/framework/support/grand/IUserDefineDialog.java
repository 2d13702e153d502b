/*
 * Lets callers show their own dialog for permissions still not granted.
 */
package com.jalvirex.framework.support.grand;

import java.util.List;

public interface IUserDefineDialog {
    boolean showMyTipDialog(List<String> notGrantPermission, String typeDes, TKPermission.IBuilder builder);
}
