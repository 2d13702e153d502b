/*
 * Queues the user for a video witness session and, once matched, joins the AnyChat room where the
 * session takes place. A handler polls an apply endpoint about every four seconds until the server
 * returns queue position 0 with a room address. The activity then connects the SDK, logs in and
 * enters the room, each step arriving through an OnAnyChat callback. It waits up to
 * WAIT_SEAT_TIMEOUT for another user to appear, then hands off to AnyChatVideoWitnessActivity. The
 * hasMatched flag, the request timestamps and the room id stored in transformer carry state
 * between these steps, and recordVideoStepRequest reports progress to the server.
 */
package com.jalvirex.fxc.anychat.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.jalvirex.framework.network.ResponseListener;
import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.jalvirex.anychat.R;
import com.jalvirex.fxc.anychat.constants.AnyChatConfigService;
import com.jalvirex.fxc.anychat.constants.AnyChatConstantSetting;
import com.jalvirex.fxc.anychat.requests.ApplyVideoRequest;
import com.jalvirex.fxc.anychat.requests.CancelQueueRequest;
import com.jalvirex.fxc.anychat.requests.RecordStepRequest;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.widget.OpenPhotoView;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AnyChatApplyWitnessActivity extends OpenAcBaseActivity implements AnyChatBaseEvent {

	/**
	 * Queue position notice; the position is passed in as a string, so position 3 fills the %s
	 * with "3".
	 */
	private static String NOTICE_APPLY_POSITION = "您当前排在第%s位";
	
	private AnyChatCoreSDK mVideoSDK;

	/**
	 * Handler message codes: MSG_POLLING sends another apply request, and MSG_WAIT_SEAT_TIMEOUT
	 * closes the page when no other user has joined the room in time.
	 */
	static final int MSG_POLLING = 0x33;
	static final int MSG_WAIT_SEAT_TIMEOUT = 0x34;
	/**
	 * Armed only after entering an empty room; a user joining earlier removes the pending message.
	 */
	public static final int WAIT_SEAT_TIMEOUT = 21000; //等待坐席进入房间超时(时间毫秒)
	
	/**排队轮询间隔 - 毫秒*/
	static final long Pooling_Period = 4000;
	
	/**
	 * Id of the first online user found in the room, passed on through transformer in gotoWitness.
	 */
	private int mSeatId = 0;
	
	private TextView holdDown;
	private TextView seatStateNotice;
	private OpenPhotoView photoView;
	private TextView tv_securitiesName;
	/**
	 * Extra parameters from the intent, merged into the apply and cancel requests and forwarded to
	 * the next page; initData removes its "requestHeaders" entry.
	 */
	private HashMap<String, String> queueParams;
	
	/**
	 * Room id as text, set in enterRoom and handed to the witness page.
	 */
	private String customId;
	/**
	 * Fills the %s in status texts via formatWithServiceTip; replaced by the transformer's service
	 * tip whenever that is non-null.
	 */
	private String serviceTipName = "坐席";
	/**
	 * Stays null when no header string was passed or it failed to parse, and is then handed to the
	 * requests as null.
	 */
	private HashMap<String, String> mRequestHeaders;
	/**
	 * Keeps the screen bright while waiting; acquired in each onStart and released in each onStop
	 * so the calls stay paired.
	 */
	private PowerManager.WakeLock wakeLock;
	private TextView apply_wait_notice;

	@Override
	protected int getLayoutId() {
		return R.layout.fxc_kh_activity_apply_witness;
	}

	@Override
	protected void findViews() {
		holdDown = findViewById(R.id.fxc_kh_two_way_hold_down);
		seatStateNotice = findViewById(R.id.fxc_kh_two_way_video_notice);
		photoView = findViewById(R.id.fxc_kh_apply_surface);
		tv_securitiesName = findViewById(R.id.fxc_kh_apply_cs_name);
		apply_wait_notice = findViewById(R.id.fxc_kh_apply_wait_notice);
	}

	@SuppressLint("InvalidWakeLockTag")
	@Override
	protected void initData() {
		super.initData();

		//不息屏
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE,
				"SingleWayVideoActivity");

		queueParams = (HashMap<String, String>) getIntent().getSerializableExtra("intent_all_params");
		if (transformer.getServiceTipString()!=null){
			serviceTipName = transformer.getServiceTipString();
		}

		// Removing the entry keeps the raw header JSON out of the parameter maps that later copy
		// queueParams with putAll.
		if (queueParams != null && queueParams.containsKey("requestHeaders")) {
			String headerString = queueParams.remove("requestHeaders");
			if (headerString != null) {
				try {
					// Each top-level key becomes one header, and optString turns non-string values
					// into text. If parsing throws, the trace is printed and mRequestHeaders stays
					// null, because the map is created only after the parse succeeds.
					JSONObject obj = new JSONObject(headerString);
					Iterator<String> it = obj.keys();
					mRequestHeaders = new HashMap<>();
					while (it.hasNext()) {
						String key = it.next();
						String value = obj.optString(key);
						mRequestHeaders.put(key, value);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The SDK is set up here, so this activity is registered for callbacks before polling can
		// lead to a connect.
		initSDK();
	}

	private void initSDK() {
		mVideoSDK = AnyChatCoreSDK.getInstance(this);
		// Routes the SDK's OnAnyChat...Message callbacks to this activity.
		mVideoSDK.SetBaseEvent(this);
		mVideoSDK.mSensorHelper.InitSensor(AnyChatApplyWitnessActivity.this);
		if (AnyChatConfigService.initConfig().useARMv6Lib != 0) {
			AnyChatCoreSDK.SetSDKOptionInt(17, 1);
		}
		mVideoSDK.InitSDK(Build.VERSION.SDK_INT, 0);
		
		if (!TextUtils.isEmpty(transformer.getAppId())){
			AnyChatCoreSDK.SetSDKOptionString(300, transformer.getAppId());
		}
		
		// 修改相关配置
		AnyChatConstantSetting.SDKOptionConfig();
	}

	@Override
	protected void initViews() {
		photoView.setCamera_Orientation(OpenPhotoView.FRONT_CAMERA);

		// The service name replaces %s, giving a status such as "connecting to 坐席".
		seatStateNotice.setText(formatWithServiceTip("正在为您连接%s,请耐心等候..."));
		tv_securitiesName.setText(serviceTipName);
		// A non-empty custom title overrides the service name in the title view.
		if (!TextUtils.isEmpty(transformer.getCustomTitleName())){
			tv_securitiesName.setText(transformer.getCustomTitleName());
		}
	}

	@Override
	protected void setListeners() {
		holdDown.setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View arg0) {
				// The cancel request is fired without waiting for its result before the SDK is
				// released and the page closes.
				cancelQueueRequest();
				finishWithVideo();
				SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset so the first MSG_POLLING actually sends a request.
		hasMatched = false;
		startPooling();
	}

	private void startPooling()
	{
		// The first request is also routed through MSG_POLLING, so every apply request passes the
		// handler's hasMatched check.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				mHandler.sendEmptyMessage(MSG_POLLING);
			}
		}, 200);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		MyLogger.e(AnyChatApplyWitnessActivity.class.getSimpleName() +"  onDestroy()");
		
		// removeCallbacksAndMessages(null) also drops the posted polling Runnables and any pending
		// seat timeout, so none of them runs after the page is gone.
		mHandler.removeMessages(MSG_POLLING);
		mHandler.removeCallbacksAndMessages(null);

		if (mVideoSDK != null) {
			try {
				//只移除当前回调
				mVideoSDK.removeEvent(this);
			} catch (NoSuchMethodError ex) {
				//旧版旧包
				mVideoSDK.SetBaseEvent(null);
			}
		}
	}
	
	/**
	 * Bounds of the latest apply request; their difference shortens the next polling delay.
	 */
	long requestTimeStamp;
	long responseTimeStamp;
	
	/**
	 * Becomes true once the server returns position 0; MSG_POLLING then sends nothing more.
	 */
	boolean hasMatched = false;
	
	@Override
	protected void onStart() {
		super.onStart();
		wakeLock.acquire();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Camera preview is closed while hidden and restarted in onRestart.
		photoView.close();
		if (wakeLock != null) {
			wakeLock.release();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		photoView.startPreView();
	}

	/**
	 * Created with the no-argument constructor on the main thread, so messages are handled on the
	 * UI thread, where views may be updated.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case MSG_POLLING:
				{
					if (!hasMatched){
						
						sendApplyRequest();
					}
				}
				break;
			case MSG_WAIT_SEAT_TIMEOUT:
				Common.tips(AnyChatApplyWitnessActivity.this, formatWithServiceTip("%s未进入房间，请稍后再试"));
				finishWithVideo();
				break;
			}
		}
	};

	/**
	 * 发送视频请求
	 */
	public void sendApplyRequest() {
		MyLogger.e("asos", "发送见证请求");
		// Order matters: queueParams override the base map, and non-empty transformer values then
		// override both. level and origin get "0" and "1" only when the transformer's value is
		// empty, replacing any value from queueParams.
		final HashMap<String, String> parameter = transformer.createParameterMap();
		if (queueParams != null) {
			parameter.putAll(queueParams);
		}
		if (!TextUtils.isEmpty(transformer.getUserId())){
			parameter.put("user_id", transformer.getUserId());
		}
		if (!TextUtils.isEmpty(transformer.getOrgId())) {
			parameter.put("branch_id", transformer.getOrgId());
		}
		if(TextUtils.isEmpty(transformer.getLevel())){
			parameter.put("level", "0");
		}
		if(!TextUtils.isEmpty(transformer.getUserName())){
			parameter.put("user_name", transformer.getUserName());
		}
		if (TextUtils.isEmpty(transformer.getOrigin())){
			parameter.put("origin", "1");
		}
		if (!TextUtils.isEmpty(transformer.getBizType())){
			parameter.put("biz_type", transformer.getBizType());
		}
		
		// Taken just before sending so onSendApplyResult can measure the round trip.
		requestTimeStamp = System.currentTimeMillis();
		
		startTask(new ApplyVideoRequest(parameter, mRequestHeaders, new ResponseListener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				
				// A missing error_no counts as -1 and falls into the general error branch.
				int errorNo = response.optInt("error_no", -1);
				if (errorNo == 0) {
					onSendApplyResult(response);
				} else if (-999 == errorNo) {
					// -999 is handled as a login timeout. If the plugin manager does not take it,
					// a logout dialog is shown. No next poll is scheduled, so polling stops while
					// the page stays open.
					if (!TKOpenPluginManager._notifyLoginTimeout(AnyChatApplyWitnessActivity.this,
							parameter.get("url"))) {
						showLogoutNoticeDialog(-999, "您还未登录");
					}
				} else {
					// Any other error shows error_info, or the default text, and ends the page.
					String errorStr = response.optString("error_info", "501301:服务器异常了，请稍后重试！");
					Common.tips(AnyChatApplyWitnessActivity.this, errorStr);
					finishWithVideo();
				}
			}

			@Override
			public void onErrorResponse(Exception exception) {
				// A network failure ends the queue without retrying.
				Common.tips(AnyChatApplyWitnessActivity.this, "网络异常了，请检查网络后重试！");
				finishWithVideo();
			}
		}));
	}
	
	/**
	 * 计算服务/排队结果
	 */
	private void onSendApplyResult(JSONObject response) {

		/**此阶段结束*/
		responseTimeStamp = System.currentTimeMillis();
		long timeMills = responseTimeStamp - requestTimeStamp;

		MyLogger.e("asos", "当次请求耗时 ：" + timeMills + "ms");
		
		try {
			// Only the first results entry is read; a missing array or entry throws a
			// JSONException, caught below, which ends the page.
			JSONObject result = response.getJSONArray("results").getJSONObject(
					0);
			// Must be exactly the string "true"; a missing field falls into the no-staff branch,
			// which keeps polling.
			if (result.optString("staff_exist", "false").equals("true")) {
				apply_wait_notice.setVisibility(View.VISIBLE);
				String queueLocationString = result.optString("queue_location");//排队顺序

				if (!TextUtils.isEmpty(queueLocationString))
				{
					int queueLocation = Integer.parseInt(queueLocationString);
					
					// Queue location -1 means waiting for confirmation and -999 means busy. 0
					// means matched, and any other value is shown as the position. Every case
					// except 0 schedules the next poll.
					if (queueLocation == -1) {
						seatStateNotice.setText(formatWithServiceTip("正在等待%s确认,请稍后..."));
						postQueueRequest(timeMills);
					} else if (queueLocation == -999) {
						seatStateNotice.setText(formatWithServiceTip("%s繁忙,请稍后..."));
						postQueueRequest(timeMills);
					} else if (queueLocation == 0) {
						
						hasMatched = true;
						
						// The value has the form ip:port:room, with the ip optionally in brackets.
						// "[fe80::1]:8906:1234" gives the prefix "[fe80::1]", and splitting the
						// rest ":8906:1234" gives ["", "8906", "1234"]. Slot 0 then becomes
						// "fe80::1".
						String serverRoomNo = result.optString("server_roomNo", "0");
						
						String[] serverRoomNos;
						
						if (serverRoomNo.contains("[") && serverRoomNo.contains(("]")))
						{
							String prefixString = "";
							
							prefixString = serverRoomNo.substring(
									serverRoomNo.indexOf("["),
									serverRoomNo.indexOf("]") + 1);

							serverRoomNos = serverRoomNo.substring(
									serverRoomNo.indexOf("]") + 1).split(":");
						
							serverRoomNos[0] = 
									prefixString.replace("[", "").replace("]", "");
						}
						else {
							serverRoomNos = serverRoomNo.split(":");
						}
						
						// The default "0" splits into a single part, so a missing server_roomNo
						// ends here.
						if (serverRoomNos.length < 3) {
							recordVideoStepRequest("房间号解析异常!");
							Common.tips(AnyChatApplyWitnessActivity.this,
									"房间号解析异常,请重新发起见证!");
							finishWithVideo();
							return;
						}
						recordVideoStepRequest("1");
						seatStateNotice.setText("正在进入视频房间，请稍候~.~");
						String ip = serverRoomNos[0];
						int port = Integer.valueOf(serverRoomNos[1]);
						int roomName = Integer.valueOf(serverRoomNos[2]);

						// Stored in transformer because enterRoom runs later, from the login
						// callback.
						transformer.setmRoomId(roomName);
						// The connect result arrives in OnAnyChatConnectMessage.
						connectServer(ip, port);
						MyLogger.e("ip : " + ip + "port : " + port
								+ "roomName : " + roomName);
					} else {
						String tipMsg = String.format(NOTICE_APPLY_POSITION,
								String.valueOf(queueLocation));
						seatStateNotice.setText(tipMsg);
						postQueueRequest(timeMills);
					}
				}
				else {
					Common.tips(AnyChatApplyWitnessActivity.this,
							"排队数据异常，请重新发起见证！");
					finishWithVideo();
				}
			}
			else {
				// No staff online: the wait notice is hidden and polling continues.
				apply_wait_notice.setVisibility(View.INVISIBLE);
				seatStateNotice.setText(formatWithServiceTip("%s可能不在线上，建议稍后尝试"));
				postQueueRequest(timeMills);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Common.tips(AnyChatApplyWitnessActivity.this,
					"排队出现异常，请重新发起见证！");
			finishWithVideo();
		}
	}

	/**
	 * 按轮询间隔安排下一次排队请求，上次请求耗时已计入间隔
	 */
	private void postQueueRequest(long timeMills) {
		// The next poll starts about Pooling_Period after the previous one started. A 1500 ms
		// request gives a 2500 ms delay. A request of 4000 ms or more, or a negative time from a
		// clock change, polls at once.
		if (timeMills < Pooling_Period && timeMills >= 0) {
			long delay = Pooling_Period - timeMills;
			MyLogger.e("asos", "计算出当次排队时间间隔为：" + delay);
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mHandler.sendEmptyMessage(MSG_POLLING);
				}
			}, delay);
		} else {
			MyLogger.e("asos", "无需间隔直接排队timeMills == " + timeMills);
			mHandler.sendEmptyMessage(MSG_POLLING);
		}
	}
	
	/**
	 * 获取当前服务名称（坐席\理财经理）
	 * @param tipStr
	 * @return
	 */
	private String formatWithServiceTip(String tipStr) {
		// Each template here has one %s; a template with more specifiers than this single argument
		// would throw.
		return String.format(tipStr, serviceTipName);
	}

	/**
	 *
	 * @Title: finishWithVideo
	 * @Description: 释放视频连接并关闭页面
	 */
	private void finishWithVideo() {
		// Leaves the room and releases the SDK before the page finishes with a null callback
		// result.
		releaseVideo();
		finishWithCallback(null);
	}

	/**
	 * 连接服务器
	 */
	private void connectServer(String ip, int port) {
		mVideoSDK.Connect(ip, port);
	}

	/**
	 * @param roomId
	 *            请求进入视频房间
	 */
	private void enterRoom(int roomId) {
		// Room id 0 only shows a toast and returns; the page stays open.
		if (roomId == 0) {
			Toast.makeText(AnyChatApplyWitnessActivity.this, "房间号为空",
					Toast.LENGTH_SHORT).show();
			return;
		}
		customId = String.valueOf(roomId);
		mVideoSDK.EnterRoom(roomId, "0");
	}

	@Override
	public void OnAnyChatConnectMessage(boolean bSuccess) {
		Log.e("asos", "OnAnyChatConnectMessage --- bSuccess == "
				+ String.valueOf(bSuccess));
		if (bSuccess) {
			// Login result arrives in OnAnyChatLoginMessage; step "4" records a connect success
			// and "3" a failure.
			mVideoSDK.Login("user" + transformer.getUserId(), "123456");
			recordVideoStepRequest("4");
		} else {
			Common.tips(AnyChatApplyWitnessActivity.this, "连接视频服务器失败,请稍后重试!");
			recordVideoStepRequest("3");
			finishWithVideo();
		}
	}

	@Override
	public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
		Log.e("asos", "OnAnyChatLoginMessage --- dwUserId == " + dwUserId
				+ " dwErrorCode == " + dwErrorCode);
		if (dwErrorCode == 0) {
			// 进入房间
			enterRoom(transformer.getmRoomId());
			recordVideoStepRequest("6");
		} else {
			Common.tips(AnyChatApplyWitnessActivity.this, "登录视频服务器失败,请稍后重试! dwErrorCode = " + dwErrorCode);
			recordVideoStepRequest("5");
			finishWithVideo();
		}
	}

	@Override
	public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
		Log.e("asos", "OnAnyChatEnterRoomMessage --- dwRoomId == " + dwRoomId +
				" dwErrorCode == " + dwErrorCode);
		if (dwErrorCode == 0) {
			// If another user is already in the room, hand off at once. Otherwise arm the timeout
			// and wait for OnAnyChatUserAtRoomMessage.
			int[] nOnLIneUsers = mVideoSDK.GetOnlineUser();
			Log.e("asos", "nOnLIneUsers.length :" + nOnLIneUsers.length);
			if (nOnLIneUsers.length == 0) {
				Log.e("asos", "nOnLIneUsers.length == 0, 等待坐席进入房间");
				seatStateNotice.setText(formatWithServiceTip("正在等待%s进入视频，请稍后..."));
				mHandler.sendEmptyMessageDelayed(MSG_WAIT_SEAT_TIMEOUT, WAIT_SEAT_TIMEOUT);
			}
			else
			{
				gotoWitness(nOnLIneUsers[0]);
				recordVideoStepRequest("8");
			}
		} else {
			recordVideoStepRequest("7");
			Toast.makeText(AnyChatApplyWitnessActivity.this, "进入视频房间失败,请稍后重试! dwErrorCode = " + dwErrorCode , Toast.LENGTH_SHORT).show();
			finishWithVideo();
		}
	}

	@Override
	public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
		Log.e("asos", "OnAnyChatOnlineUserMessage --- dwUserNum == " + dwUserNum
				+ " dwRoomId == " + dwRoomId);
	}

	@Override
	public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
		Log.e("asos", "OnAnyChatUserAtRoomMessage --- dwUserId == " + dwUserId
				+ " bEnter == " + bEnter);
		// Any user leaving the room ends the session.
		if (!bEnter) {
			Toast.makeText(AnyChatApplyWitnessActivity.this, "网络连接断开，请您重新发起视频见证", Toast.LENGTH_LONG).show();
			finishWithVideo();
			return;
		}
		// 轮询一遍房间内人数, 有人在线则进入视频见证
		int[] nOnLIneUsers = mVideoSDK.GetOnlineUser();
		if (nOnLIneUsers.length > 0) {
			mHandler.removeMessages(MSG_WAIT_SEAT_TIMEOUT);
			gotoWitness(nOnLIneUsers[0]);
			recordVideoStepRequest("8");
		}
	}
	
	@Override
	public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
		// Losing the connection at any stage ends the page.
		Toast.makeText(AnyChatApplyWitnessActivity.this, "网络连接断开，请您重新发起视频见证", Toast.LENGTH_LONG).show();
		finishWithVideo();		
	}

	private void releaseVideo() {
		if (mVideoSDK != null) {
			// Leaves the room, logs out and releases the SDK in that order.
			mVideoSDK.LeaveRoom(-1);
			mVideoSDK.Logout();
			mVideoSDK.Release();
			MyLogger.e(AnyChatApplyWitnessActivity.class.getSimpleName() +"  mVideoSDK.Release()");
		}
	}

	/**
	 * 进入视频见证
	 */
	private void gotoWitness(int myUserId) {
		// The argument is the first online user id from the room, kept as mSeatId.
		mSeatId = myUserId;
		Intent intent = new Intent(this, AnyChatVideoWitnessActivity.class);
		transformer.setSeatId(mSeatId);
		transformer.setCustomId(customId);
		// Transformer carries the seat and room ids. queueParams, without the header entry, and
		// the parsed headers travel as separate extras.
		intent.putExtra(BaseConstant.INTENT_TRANS_PARAMS, transformer);
		intent.putExtra("intent_all_params", queueParams);
		intent.putExtra("requestHeaders", mRequestHeaders);
		startActivity(intent);
		// Finishing removes this page from the back stack, so going back does not return to the
		// queue.
		photoView.close();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back acts like the hang-up button; returning true consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelQueueRequest();
			finishWithVideo();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void cancelQueueRequest() {
		MyLogger.e("取消排队");
		// biz_type defaults to "1". queueParams are applied afterwards and override user_id,
		// branch_id and biz_type when they hold them. A failed response is only logged.
		HashMap<String, String> parameter = transformer.createParameterMap();
		parameter.put("user_id", transformer.getUserId());
		parameter.put("branch_id", transformer.getOrgId());
		if (!TextUtils.isEmpty(transformer.getBizType())){
			parameter.put("biz_type", transformer.getBizType());
		}else{
			parameter.put("biz_type", "1");
		}

		if (queueParams != null)
			parameter.putAll(queueParams);
		
		startTask(new CancelQueueRequest(parameter, mRequestHeaders, new ResponseListener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {

				int errorNo = response.optInt("error_no", -1);
				String errorStr = response.optString("error_info", "501302:服务器异常了！");
				if (errorNo != 0) {
					MyLogger.e(errorStr);
				}
			}

			@Override
			public void onErrorResponse(Exception exception) {
				
			}
		}));
	}
	
	/**
	 * Sends step_desc to the server with user, branch, biz type and url. Callers send "1" or an
	 * error text after parsing the room, "3"/"4" after connecting, "5"/"6" after login and "7"/"8"
	 * after room entry. Responses and errors are ignored.
	 */
	public void recordVideoStepRequest(String step) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("user_id", transformer.getUserId());
		parameters.put("branch_id", transformer.getOrgId());
		parameters.put("biz_type", transformer.getBizType());
		parameters.put("url", transformer.getUrl());
		parameters.put("step_desc", step);

		startTask(new RecordStepRequest(parameters, new ResponseListener<JSONObject>() {

			@Override
			public void onResponse(JSONObject object) {

			}

			@Override
			public void onErrorResponse(Exception exception) {
			}
		}));
	}
}
