package com.jalvirex.fxc.open.base.common;

/**
 * videoWitness - 见证结果回调接口
 */
public interface IVideoCallback {
    //1.见证结束
    void onVideoFinish(String result);

    //2.见证异常
    void onError(String msg);
}
