package com.jalvirex.framework.support.sim;

/**
 * 自动发送短信的结果
 */
public interface OnSendStateListener {
    void onSucceed();

    void onFailed();

    /** 没有发送短信的权限 */
    void onNorPermiss();

    /**
     * Called last in every case: after success, failure or missing permission.
     */
    void onComplete();
}
