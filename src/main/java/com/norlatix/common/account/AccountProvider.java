package com.norlatix.common.account;

import android.content.Context;

/**
 * Provider of account related resources.
 */
public interface AccountProvider {

    /**
     * Returns string of specified resId.
     * @param context context
     * @param resId resource id
     * @return string of specified resId.
     */
    String resolveString(Context context, int resId);

}
