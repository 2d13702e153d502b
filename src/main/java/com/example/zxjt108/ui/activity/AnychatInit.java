/*
 * Wraps the AnyChat core SDK instance for one host context and gets it ready for calls. The
 * constructor fetches the instance. initAnychat then registers the context as the base, video-call
 * and user-info event handler, initializes the SDK and wires the sensor and camera helpers. It
 * also requests online friend data, pushes audio and video options from the saved ConfigEntity,
 * and starts a background service. initAnychat must run after construction, and its context must
 * implement all three event interfaces or the casts throw ClassCastException.
 */
package com.example.zxjt108.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatUserInfoEvent;
import com.bairuitech.anychat.AnyChatVideoCallEvent;
import com.bairuitech.bussinesscenter.BussinessCenter;
import com.bairuitech.bussinesscenter.ConfigEntity;
import com.bairuitech.bussinesscenter.ConfigService;

public class AnychatInit {

    // 核心SDK实例
    private AnyChatCoreSDK anychat;

    public AnychatInit(Context context) {
        if (anychat == null)
            anychat = AnyChatCoreSDK.getInstance(context);
    }

    public AnyChatCoreSDK getAnychat() {
        return anychat;
    }

    /**
     * 配置视频编码参数
     */
    private void ApplyVideoConfig(Context context) {
        // Options are read from the stored config on every call; only configMode 1 also sends the
        // custom encoding block.
        ConfigEntity configEntity = ConfigService.LoadConfig(context);
        if (configEntity.configMode == 1)// 自定义视频参数配置
        {
            AnyChatCoreSDK.SetSDKOptionInt(
                    30, 90000); // 设置本地视频编码的码率
            // The quality option is sent only when the config's videoBitrate is 0.
            if (configEntity.videoBitrate == 0) {
                AnyChatCoreSDK.SetSDKOptionInt(31, configEntity.videoQuality); // 设置本地视频编码的质量
            }
            AnyChatCoreSDK.SetSDKOptionInt(33,
                    configEntity.videoFps);	// 设置本地视频编码的帧率
            // The key-frame interval is four times the frame rate, e.g. videoFps 15 gives 60.
            AnyChatCoreSDK.SetSDKOptionInt(	32,
                    configEntity.videoFps * 4); // 设置本地视频编码的关键帧间隔
            AnyChatCoreSDK.SetSDKOptionInt(	38,
                    320); // 设置本地视频采集分辨率宽度
            AnyChatCoreSDK.SetSDKOptionInt(	39,
                    240); // 设置本地视频采集分辨率高度
            AnyChatCoreSDK.SetSDKOptionInt(	34,
                    configEntity.videoPreset); // 设置本地视频编码预设参数

        }
        // Sent for every configMode, so the mode reaches the SDK even when the custom block was
        // skipped.
        AnyChatCoreSDK.SetSDKOptionInt(35,
                configEntity.configMode);

        AnyChatCoreSDK.SetSDKOptionInt(40,
                configEntity.disenableP2P); // 控制是否开启P2P功能
        AnyChatCoreSDK.SetSDKOptionInt(92,
                configEntity.videoOverlay); // 视频叠加设置
        AnyChatCoreSDK.SetSDKOptionInt(3, configEntity.enableAEC); // 是否开启回音消除
        AnyChatCoreSDK.SetSDKOptionInt(18, configEntity.useHWCodec); // 是否使用硬件编解码
        AnyChatCoreSDK.SetSDKOptionInt(94, configEntity.videorotatemode); // 本地视频采集旋转模式
        AnyChatCoreSDK.SetSDKOptionInt(95, configEntity.videoCapDriver); // 本地视频采集驱动选择
        AnyChatCoreSDK.SetSDKOptionInt(96, configEntity.fixcolordeviation); // 采集偏色修正
        AnyChatCoreSDK.SetSDKOptionInt(83, configEntity.videoShowDriver); // 视频显示驱动选择
        AnyChatCoreSDK.SetSDKOptionInt(70, configEntity.audioPlayDriver); // 音频播放驱动选择
        AnyChatCoreSDK.SetSDKOptionInt(74, configEntity.audioRecordDriver); // 音频录制驱动选择
        AnyChatCoreSDK.SetSDKOptionInt(84, configEntity.videoShowGPURender); // GPU渲染
        AnyChatCoreSDK.SetSDKOptionInt(98, configEntity.videoAutoRotation); // 自动旋转

    }

    /**
     * 初始化相关参数
     */
    private void intParams() {
        // Only triggers the fetch; the return value is discarded.
        BussinessCenter.getBussinessCenter().getOnlineFriendDatas();
    }

    /**
     * 启动后台服务
     */
    private void startBackServce(Context context) {
        Intent notificationIntent = new Intent();
        notificationIntent
                .setAction("com.bairuitech.callcenter.backservice");
        // setPackage limits the intent to this app's own package; newer Android releases reject
        // implicit intents passed to startService.
        notificationIntent.setPackage(context.getPackageName());
        context.startService(notificationIntent);
    }

    /**
     * 初始化Anychat
     */
    public void initAnychat(Context context) {
        // 核心SDK进行初始化
        anychat.SetBaseEvent((AnyChatBaseEvent) context);
        // The base handler is set before InitSDK and the other two after it.
        anychat.InitSDK(Build.VERSION.SDK_INT, 0);
        anychat.SetVideoCallEvent((AnyChatVideoCallEvent) context);
        anychat.SetUserInfoEvent((AnyChatUserInfoEvent) context);

        // 启动本地传感器监听服务
        anychat.mSensorHelper.InitSensor(context);
        // The camera helper is static on AnyChatCoreSDK, unlike the sensor helper reached through
        // the instance, so this context is shared by every user of the class.
        AnyChatCoreSDK.mCameraHelper.SetContext(context);
        // 初始化相关参数
        intParams();

        // Options are pushed only after InitSDK and the helper setup in this method have run.
        ApplyVideoConfig(context);

        // 启动后台service
        startBackServce(context);
    }

}
