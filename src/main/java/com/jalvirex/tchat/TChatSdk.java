/*
 * Java side of a native audio/video chat library: the static block loads "tchatsdk", many methods
 * are native calls, and the native side calls back into the On...CallBack methods, which repost
 * each callback as an EventBus event. getInstance creates one shared instance on first use.
 * InitSDK stores the context, registers a connectivity receiver that forwards changes through
 * NetWorkChanged, and passes the OS version, brand and model to native init. Release unregisters
 * that receiver before the native release, so it relies on the context that InitSDK stored.
 */
package com.jalvirex.tchat;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Surface;

import com.jalvirex.tchat.event.AudioDataEvent;
import com.jalvirex.tchat.event.CallEvent;
import com.jalvirex.tchat.event.NotifyEvent;
import com.jalvirex.tchat.event.RecordEvent;
import com.jalvirex.tchat.event.SnapshotEvent;
import com.jalvirex.tchat.event.TextEvent;
import com.jalvirex.tchat.event.TransBufferEvent;
import com.jalvirex.tchat.event.VideoDataEvent;
import com.jalvirex.fxc.open.base.tools.SystemUtil;

import org.greenrobot.eventbus.EventBus;

public class TChatSdk {
	/**
	 * These are the type codes that OnNotifyMessage receives; they run one after another from 1224
	 * to 1245.
	 */
	public static final int BASE_MSG = 1224;
	public static final int BASE_CONNECT = 1225;
	public static final int BASE_LOGIN = 1226;
	public static final int BASE_ENTERROOM = 1227;
	public static final int BASE_ROOMONLINEUSER = 1228;
	public static final int BASE_USERENTERROOM = 1229;
	public static final int BASE_LEAVEROOM = 1230;
	public static final int BASE_LINKCLOSE = 1231;
	public static final int BASE_USERAUDIOCTL = 1232;
	public static final int BASE_USERVIDEOCTL = 1233;
	public static final int BASE_INITCHANNEL = 1234;
	public static final int BASE_LOGOUT = 1235;
	public static final int BASE_NETQUALITY = 1236;
	public static final int BASE_NETBITRATE = 1237;
	public static final int BASE_USERAUDIOSTATUSCHG = 1238;
	public static final int BASE_USERVIDEOSTATUSCHG = 1239;
	public static final int BASE_USERAUDIODATAREADY = 1240;
	public static final int BASE_USERVIDEODATAREADY = 1241;
	public static final int BASE_STEAMPLAYFINISHED = 1242;
	public static final int BASE_AUDIOINTERRUPT = 1243;
	public static final int BASE_VIDEOINTERRUPT = 1244;
	public static final int BASE_INITCHANNELEX = 1245;

	/**
	 * Creates the shared instance on first use; later calls return the same object, because
	 * nothing in this class clears the field again.
	 */
	public static TChatSdk getInstance() {
		if (instance == null) {
			instance = new TChatSdk();
		}
		return instance;
	}

	/**
	 * Lets callers such as the network receiver check for the instance without creating it.
	 */
	public static boolean isInstanced() {
		return instance != null;
	}

	/**
	 * The context is stored first so that Release can later unregister with it, and the receiver
	 * is registered before native init so that network changes from then on are forwarded. Returns
	 * the native init code unchanged.
	 */
	public int InitSDK(
		Context context,
		int sdkFlags) {
		mContext = context;
		OnRegNetWorkStateReceiver(mContext);
		return _InitSDK(
			mContext,
			SystemUtil.getSystemVersion(),
			SystemUtil.getDeviceBrand(),
			SystemUtil.getSystemModel());
	}

	/**
	 * Unregisters only when InitSDK has stored a context; the instance itself stays, so
	 * isInstanced remains true afterwards. Returns the native release code.
	 */
	public int Release() {
		if (mContext != null) {
			OnUnregNetWorkStateReceiver(mContext);
		}
		return _Release();
	}

	//通用接口
	public native int StreamPlayInit
		(int streamID,
		String url,
		int height,
		String userData);

	public native int StreamPlayShow
		(int streamID,
		Surface surface);

	public native int StreamPlayHide
		(int streamID);

	public native int StreamPlayControl
		(int streamID,
		int type,
		int value1,
		int value2,
		String userData);

	public native String StreamPlayGetInfo
		(int streamID);

	public native int StreamPlayDestroy
		(int streamID);
	
	public native int InputVideoData
		(byte[] videoData,
		int videoDataSize,
		int timestamp);
	
	public native int InputAudioData
		(byte[] audioData,
		int audioDataSize,
		int timestamp);
	
	public native int SetInputVideoFormat
		(int bytesPerPixel,
		int pixelWidth,
		int pixelHeight,
		int videoSourceWidth,
		int videoSourceHeight);
	public native int SetInputAudioFormat
		(int audioChannelNum,
		int bytesPerSample,
		int audioSampleRate,
		int audioSourceBufSize);

	public native String GetDeviceName
		(int type,
		int index);

	public native String GetCurDevice
		(int type);

	public native int GetDeviceNum
		(int type);

	public native int SelectDevice
		(int type,
		String deviceName);

	public native int AudioGetVolume
		(int micOrSpkVolume);

	public native int AudioSetVolume
		(int volume,
		int micOrSpkVolume);

	public native int SetSDKOptionInt
		(int option,
		int value);

	public native int GetSDKOptionInt
		(int option);

	public native int SetSDKOptionString
		(int option,
		String value);

	public native String GetSDKOptionString
		(int option);

	public native int TransBuffer
		(int type,
		byte[] streamData,
		int streamDataSize);

	public native int SetMediaServer
		(String mediaServer);

	public native int GetNetQuality
		(boolean flags);

	public native int GetSendRate
		(boolean flags);

	public native int GetRecvRate
		(boolean flags);

	public native int GetRecordSendRate();

	public native int Connect
		(String serverAddr,
		int serverPort);

	public native int SetServerAuthPass
		(String authPass);

	public native int Login
		(String userID,
		String userPass);

	public native int Logout();

	public native int EnterRoom
		(int roomId,
		String userData);

	public native int EnterRoomEx
		(String roomName,
		String userData);

	public native String GetRoomName();

	public native int[] GetRoomOnlineUser();

	public native int LeaveRoom();

	public native int SendTextMessage
		(int flag,
		boolean bSecret,
		String textMessage);

	public native int CallControl
		(int userId,
		int ctlCode,
		int ctlFlag,
		int arg3,
		int arg4,
		String arg5);

	public native int UserAudioControl
		(int userId,
		boolean flag);

	public native int UserVideoControl
		(int userId,
		boolean flag);

	public native int GetUserStateInt
		(int userId,
		int flag);

	public native String GetUserStateString
		(int userId,
		int flag);

	public native int ShowUserVideo
		(int UserID,
		Surface view,
		boolean bMyself);

	public native int StopUserVideo
		(int UserId);

	public native int ActiveCallLog
		(boolean bUpload);

	public native int EnableSpeaker
		(boolean bEnable);
	
	public native int SnapShot
		(int UserId,
		int type,
		int format,
		String outPath);
	
	public native int StartRecord
		(int[] sourceIds,
		int type,
		int SourceType,
		int layOut,
		String path);
	
	public native int StopRecord
		(int sessionId);
	
	/**
	 * NetWorkStateReceiver calls this with the current Wi-Fi and mobile-data connection states.
	 */
	public native int NetWorkChanged
		(boolean bWifiOn,
		boolean bGprsOn);
    
	// native方法向此方法回调消息
	public void OnNotifyMessage(
		int type,
		int param1,
		int param2) {
		// These two notification types go through postSticky(...) on the EventBus. All the others go
		// through post(...).
		if ((type == BASE_ROOMONLINEUSER)
			|| (type == BASE_LINKCLOSE)) {
			// EventBus keeps the last sticky event of each event class and hands it to subscribers
			// that register later. Since both types use NotifyEvent, a sticky link-close replaces
			// a cached online-user event, and the reverse.
			EventBus.getDefault().postSticky(new NotifyEvent(
					type,
					param1,
					param2));
		} else {
			// Non-sticky events reach only the subscribers registered at the moment of posting.
			EventBus.getDefault().post(new NotifyEvent(
					type,
					param1,
					param2));
		}
	}

	// native方法向此方法回调文本消息
	public void OnTextMessageCallBack(
		int srcUserId,
		int flag,
		boolean isSecret,
		String textMessage) {
		// Under EventBus's default thread mode, subscribers run on whichever thread the native
		// side calls from.
		EventBus.getDefault().post(new TextEvent(
				srcUserId,
				flag,
				isSecret,
				textMessage));
	}

	// native方法向此方法回调普票数据
	public void OnTransBufferCallBack(
		int srcUserId,
		byte[] data,
		int dataSize) {
		EventBus.getDefault().post(new TransBufferEvent(
				srcUserId,
				data,
				dataSize));
	}

	// native方法向此方法回调音频数据
	public void OnAudioDataCallBack(
		int userId,
		byte[] audioData,
		int audioDataSize,
		int streamId,
		int volume,
		int profileId) {
		// One event is posted for each audio callback, so subscribers run once per delivered
		// buffer.
		EventBus.getDefault().post(new AudioDataEvent(
				userId,
				audioData,
				audioDataSize,
				streamId,
				volume,
				profileId));
	}

	// native方法向此方法回调视频数据
	public void OnVideoDataCallBack(
		int userId,
		byte[] videoData,
		int videoDataSize,
		int streamId,
		int width) {
		// One event is posted for each video callback, just like the audio path.
		EventBus.getDefault().post(new VideoDataEvent(
				userId,
				videoData,
				videoDataSize,
				streamId,
				width));
	}

	// native方法向此方法回调视频截图信息
	public void OnSnapshotCallBack(
		int userID,
		String fileName,
		int param1,
		int param2,
		int imageType,
		String filePath) {
		EventBus.getDefault().post(new SnapshotEvent(
				userID,
				fileName,
				param1,
				param2,
				imageType,
				filePath));
	}

	// native方法向此方法回调视频录制开始信息
	public void OnStartRecordCallBack(
		int userID,
		String fileName,
		int param1,
		int param2,
		int param3,
		String filePath) {
		// The first RecordEvent argument marks the phase: 1 for start, 2 for error, 3 for stop.
		// Start and error put 0 where stop passes the duration.
		EventBus.getDefault().post(new RecordEvent(
				1,
				userID,
				fileName,
				param1,
				0,
				param2,
				param3,
				filePath));
	}

	// native方法向此方法回调视频录制错误信息
	public void OnRecordErrorCallBack(
		int userID,
		String fileName,
		int param1,
		int param2,
		int param3,
		String filePath) {
		EventBus.getDefault().post(new RecordEvent(
				2,
				userID,
				fileName,
				param1,
				0,
				param2,
				param3,
				filePath));
	}

	// native方法向此方法回调视频录制结束信息
	public void OnStopRecordCallBack(
		int userID,
		String fileName,
		int param1,
		int duration,
		int param2,
		int param3,
		String filePath) {
		EventBus.getDefault().post(new RecordEvent(
				3,
				userID,
				fileName,
				param1,
				duration,
				param2,
				param3,
				filePath));
	}

	// native方法向此方法回调通话事件
	public void OnCallEventCallBack(
		int eventType,
		int errorCode,
		int userId,
		int channel,
		int conState,
		String userData) {
		// All six callback values are carried over unchanged into one CallEvent.
		CallEvent callEvent = new CallEvent(
			eventType, 
			errorCode, 
			userId, 
			channel, 
			conState, 
			userData);
		
		EventBus.getDefault().post(callEvent);
	}

	//使用此方法检测网络状况
	public boolean OnGetWifiStatus(Context context) {
		// Returns false for a null context or when there is no Wi-Fi network info; otherwise
		// returns whether Wi-Fi is connected.
		if (context != null) {
			ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(
					Context.CONNECTIVITY_SERVICE);
			// 检测wifi
			NetworkInfo info = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (info == null) {
				return false;
			} else {
				return info.isConnected();
			}
		}
		return false;
	}

	/**
	 * Same check as OnGetWifiStatus, but for the mobile-data network type.
	 */
	public boolean OnGetDataStatus(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(
					Context.CONNECTIVITY_SERVICE);
			// 检测移动数据
			NetworkInfo info = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (info == null) {
				return false;
			} else {
				return info.isConnected();
			}
		}
		return false;
	}

	private void OnRegNetWorkStateReceiver(Context activity)
	{
		// The null check means one receiver at most per instance; calling InitSDK again replaces
		// mContext but registers nothing new.
		if (mNetWorkStateReceiver == null) {
			mNetWorkStateReceiver = new NetWorkStateReceiver();
			IntentFilter filter=new IntentFilter();
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			activity.registerReceiver(mNetWorkStateReceiver, filter);
		}
	}
	
	private void OnUnregNetWorkStateReceiver(Context activity)
	{
		// Clearing the field lets a later InitSDK register again and stops a second Release from
		// unregistering twice, which Android rejects with IllegalArgumentException.
		if (mNetWorkStateReceiver != null) {
			activity.unregisterReceiver(mNetWorkStateReceiver);
			mNetWorkStateReceiver = null;
		}
	}
	
	//SDK inner use
	private native int _InitSDK(
		Context context,
		String systemVersion,
		String deviceBrand,
		String systemModel);

	private native int _Release();
	
	/**
	 * This is the shared instance; only getInstance assigns it.
	 */
	private static TChatSdk instance;
	private Context mContext = null;
	private NetWorkStateReceiver mNetWorkStateReceiver;
	static {
		// This runs when the class is initialised, so even calling the static getInstance or
		// isInstanced loads the native library first.
		System.loadLibrary("tchatsdk");
	}

}
