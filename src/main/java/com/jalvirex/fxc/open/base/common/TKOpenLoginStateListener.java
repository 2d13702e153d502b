package com.jalvirex.fxc.open.base.common;

import android.content.Context;

/**
 * Callback used when login runs into a problem, identified by an error code.
 */
public interface TKOpenLoginStateListener {
    /**
     * 登录 出现问题 回调
     * @param context 上下文
     * @param errorCode 错误码
     */
    boolean onLoginTimeout(Context context, String errorCode);
}
