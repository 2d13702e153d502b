/*
 * Reads the video width, height, bitrate and config mode from the system config once, when the
 * class is first used, and keeps the defaults below for any key that is missing or empty.
 * initConfig then copies these four values into a new entity along with fixed audio and video
 * options.
 */
package com.jalvirex.fxc.anychat.constants;

import android.text.TextUtils;

import com.android.jalvirex.framework.config.ConfigManager;

public class AnyChatConfigService {
	/**
	 * Stays 0 unless FXC.videoConfigMode is set, and AnyChatConstantSetting applies bitrate, size,
	 * fps and preset only when it is 1.
	 */
	private static int configMode = 0;
	
	private static int videoBitrate = 90000;
	private static int videoWidth = 240;
	private static int videoHeight = 320;
	
	static {
		// A key that is present but holds non-numeric text makes parseInt throw inside the static
		// block, so loading the class fails instead of falling back to a default.
		String videoWidthStr = ConfigManager.getInstance().getSystemConfigValue("FXC.videoWidth");
		String videoHeightStr = ConfigManager.getInstance().getSystemConfigValue("FXC.videoHeight");
		String videoBitrateStr = ConfigManager.getInstance().getSystemConfigValue("FXC.videoBitrate");
		String videoConfigModeStr = ConfigManager.getInstance().getSystemConfigValue("FXC.videoConfigMode");
		if(!TextUtils.isEmpty(videoWidthStr)) {
			videoWidth = Integer.parseInt(videoWidthStr);
		}
		
		if(!TextUtils.isEmpty(videoHeightStr)) {
			videoHeight = Integer.parseInt(videoHeightStr);
		}
		
		if(!TextUtils.isEmpty(videoBitrateStr)) {
			videoBitrate = Integer.parseInt(videoBitrateStr);
		}
		
		if(!TextUtils.isEmpty(videoConfigModeStr)) {
			configMode = Integer.parseInt(videoConfigModeStr);
		}
	}
	
	public static AnyChatConfigEntity initConfig() {
		// Each call builds a new entity, so a caller can change its copy without affecting later
		// calls; only the four fields above come from config.
		AnyChatConfigEntity mConfig = new AnyChatConfigEntity();
		mConfig.configMode = configMode;//配置模式,1:自定义配置，0：详细配置
		mConfig.resolution_width = videoWidth;//自定义视频采集宽度
		mConfig.resolution_height = videoHeight;//自定义视频采集高度
		mConfig.videoBitrate = videoBitrate; //码率,值越大越清晰
		mConfig.videoFps = 15;//帧率
		mConfig.videoQuality = 3;//质量,1~5,越大质量越好
		mConfig.videoPreset = 3;//编码预设,值1~9,值越大，编码的CPU占用率越低；反之则越高
		mConfig.videoOverlay = 1;//视频叠加模式,值为0或1,本地视频叠加到远程视频上的模式,0:顶部, 1:最底部
		mConfig.videorotatemode = 0;//视频旋转控制(逆时针),值为0,90,180,270
		mConfig.videoCapDriver = 3;//视频采集驱动 , 3:使用安卓系统自带的Camera采集视频,4:使用安卓Camera2采集视频,6:USB摄像头采集
		mConfig.fixcolordeviation = 0; //视频采集的色差纠正,值为0或1
		mConfig.videoShowGPURender = 0; //是否开启GPU渲染,值为0或1
		mConfig.videoAutoRotation = 1;//是否自动旋转
		mConfig.enableP2P = 0;//是否开始P2P
		mConfig.useARMv6Lib = 0;//是否使用ARMv6库
		mConfig.enableAEC = 1;//是否启用回音消除
		mConfig.useHWCodec = 0;//是否使用硬件编码
		mConfig.videoShowDriver = 5;//视频显示驱动 ：3：OpenGLES渲染 4：Android原生Surfaceview 5：Android原生TextureView
		mConfig.audioPlayDriver = 3;//音频播放组件 ：3：Android AudioTrack播放 5：OpenSL ES播放
		mConfig.audioRecordDriver = 3;//音频采集组件 : 3 : Android AudioRecord组件采集音频 5 : OpenSL ES 组件采集音频
		return mConfig;
	}
}
