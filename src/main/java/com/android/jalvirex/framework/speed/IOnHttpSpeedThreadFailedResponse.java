package com.android.jalvirex.framework.speed;

/**
 * Per-address failure callback from a probe thread.
 */
interface IOnHttpSpeedThreadFailedResponse {
    /**
     * Http地址测试失败
     * @param failAddress соответствующий адрес
     */
    void onFailed(String failAddress);
}
