package com.jalvirex.framework.support.fingerprint.server;

/**
 * 功能描述：指纹事件处理
 */
public interface IFingerEventProcessor {
    /**
     * 功能描述：添加指纹事件。
     * <p>场景：指纹识别前，手机中未添加任何指纹。</p>
     */
    void onAddFingerEvent();

    /**
     * 功能描述：指纹库发生变化事件
     * <p>场景：指纹识别前，APP 记录的指纹集合与手机中当前指纹集合不一致。</p>
     */
    void onFingerIdChangedEvent();

    /**
     * 功能描述：准备开始指纹识别事件
     * <p>场景：指纹识别前，当前手机已经添加指纹且已正常开启指纹识别。</p>
     */
    void onReadyFingerAuthEvent();
}
