/*
 * Deprecated subclass of the support permission fragment; its only override forwards onCreate
 * unchanged.
 */
package com.android.thinkive.framework.grand;

import android.os.Bundle;

@Deprecated
public class PermissionFragment extends com.jalvirex.framework.support.grand.PermissionFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
