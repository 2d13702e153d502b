/*
 * Applies the entity from AnyChatConfigService to the AnyChat SDK as integer options. Bitrate,
 * quality, frame rate, capture size and preset are sent only when configMode is 1, and the
 * remaining options are sent on every call. Option 55 is set last, from the network's APN type and
 * the Android version.
 */
package com.jalvirex.fxc.anychat.constants;

import android.os.Build;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatUtils;

public class AnyChatConstantSetting {
	/**
	 * Codes compared with AnyChatUtils.GetAPNType(); only the IPv6 value is checked below.
	 */
	static final int APN_TYPE_IPv4 =1;
	static final int APN_TYPE_IPv6 = 2;

	static final int APN_TYPE_IPv4_IPv6 = 3;

	public static void SDKOptionConfig() {
		// The config is rebuilt on each call, but its values come from statics fixed at class
		// load.
		AnyChatConfigEntity mConfig = AnyChatConfigService.initConfig();

		//自定义配置视频参数
		if(mConfig.configMode == 1){
			AnyChatCoreSDK.SetSDKOptionInt(30, mConfig.videoBitrate);//码率
			AnyChatCoreSDK.SetSDKOptionInt(31, mConfig.videoQuality);//质量
			AnyChatCoreSDK.SetSDKOptionInt(33, mConfig.videoFps);//帧率
			// Option 32 gets twice the frame rate, so the default 15 fps gives 30.
			AnyChatCoreSDK.SetSDKOptionInt(32, mConfig.videoFps * 2);
			AnyChatCoreSDK.SetSDKOptionInt(38, mConfig.resolution_width);//采集宽度
			AnyChatCoreSDK.SetSDKOptionInt(39, mConfig.resolution_height);//采集高度
			AnyChatCoreSDK.SetSDKOptionInt(34, mConfig.videoPreset);//编码预设
		}

		AnyChatCoreSDK.SetSDKOptionInt(40, mConfig.enableP2P);//是否启用P2P
		AnyChatCoreSDK.SetSDKOptionInt(92, mConfig.videoOverlay);//本地视频叠加模式
		AnyChatCoreSDK.SetSDKOptionInt(18, mConfig.useHWCodec);//是否使用硬件编码，1使用，0：不使用
		AnyChatCoreSDK.SetSDKOptionInt(94, mConfig.videorotatemode);//本地视频旋转角度，0,90,180,270
		AnyChatCoreSDK.SetSDKOptionInt(95, mConfig.videoCapDriver);//视频采集驱动 3:使用安卓系统自带的Camera采集视频 4:使用安卓Camera2采集视频
		AnyChatCoreSDK.SetSDKOptionInt(96, mConfig.fixcolordeviation);//视频采集的色偏纠正
		AnyChatCoreSDK.SetSDKOptionInt(83, mConfig.videoShowDriver);//视频显示驱动 ：3：OpenGLES渲染 4：Android原生Surfaceview 5：Android原生TextureView
		AnyChatCoreSDK.SetSDKOptionInt(70, mConfig.audioPlayDriver);//音频播放组件 ：3：Android AudioTrack播放 5：OpenSL ES播放
		AnyChatCoreSDK.SetSDKOptionInt(74, mConfig.audioRecordDriver);//音频采集组件 : 3 : Android AudioRecord组件采集音频 5 : OpenSL ES 组件采集音频
		//视频显示组件使用GPU渲染
		AnyChatCoreSDK.SetSDKOptionInt(84, mConfig.videoShowGPURender);
		//视频自动旋转
		AnyChatCoreSDK.SetSDKOptionInt(98, mConfig.videoAutoRotation);
		AnyChatCoreSDK.SetSDKOptionInt(3, mConfig.enableAEC);//是否开启回声消除
		AnyChatCoreSDK.SetSDKOptionInt(1,0);
		AnyChatCoreSDK.SetSDKOptionInt(2,1);
		AnyChatCoreSDK.SetSDKOptionInt(4, 1);
		//视频配置模式
		AnyChatCoreSDK.SetSDKOptionInt(35, mConfig.configMode);
		AnyChatCoreSDK.SetSDKOptionInt(144, 2);
		// Catching Throwable means a failure in the APN check only prints a stack trace and leaves
		// option 55 unset, while the options above stay applied.
		try {
			//IPv6网络且系统版本不低于Android 10时开启
			if(AnyChatUtils.GetAPNType() == AnyChatConstantSetting.APN_TYPE_IPv6 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// Both conditions must hold; an IPv6 network below Android 10, or any other APN
				// type, sets 0.
				AnyChatCoreSDK.SetSDKOptionInt(55, 1);
			} else {
				AnyChatCoreSDK.SetSDKOptionInt(55, 0);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
