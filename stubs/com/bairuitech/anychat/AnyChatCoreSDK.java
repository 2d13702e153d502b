// Stand-in for the AnyChat video SDK (com.bairuitech), which Maven Central does not serve: only the
// members the account-opening code calls.
// There is no AnyChat server: Connect() answers OnAnyChatConnectMessage(false) and the link stays
// closed, so the witness pages go as far as their connection-failure path. Options and object values
// are kept so what is set reads back.
package com.bairuitech.anychat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.util.HashMap;

public class AnyChatCoreSDK {
    public static final AnyChatCameraHelper mCameraHelper = new AnyChatCameraHelper();
    private static final HashMap<Integer, Integer> OPTIONS = new HashMap<>();
    private static final HashMap<Integer, String> STRING_OPTIONS = new HashMap<>();
    private static final HashMap<String, Integer> OBJECT_VALUES = new HashMap<>();
    private static AnyChatCoreSDK instance;

    public final AnyChatSensorHelper mSensorHelper = new AnyChatSensorHelper();
    public final AnyChatVideoHelper mVideoHelper = new AnyChatVideoHelper();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AnyChatBaseEvent baseEvent;

    public static synchronized AnyChatCoreSDK getInstance(Context context) {
        if (instance == null) instance = new AnyChatCoreSDK();
        return instance;
    }

    public void InitSDK(int osVersion, int flags) {
    }

    public void SetBaseEvent(AnyChatBaseEvent e) {
        baseEvent = e;
    }

    public void SetTextMessageEvent(AnyChatTextMsgEvent e) {
    }

    public void SetTransDataEvent(AnyChatTransDataEvent e) {
    }

    public void SetVideoCallEvent(AnyChatVideoCallEvent e) {
    }

    public void SetUserInfoEvent(AnyChatUserInfoEvent e) {
    }

    public void SetObjectEvent(AnyChatObjectEvent e) {
    }

    public int Connect(String ip, int port) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (baseEvent != null) baseEvent.OnAnyChatConnectMessage(false);
            }
        });
        return 0;
    }

    public int Login(String user, String password) {
        return -1;
    }

    public int EnterRoom(int roomId, String password) {
        return -1;
    }

    public int EnterRoomEx(String roomName, String password) {
        return -1;
    }

    public int[] GetOnlineUser() {
        return new int[0];
    }

    public void removeEvent(Object event) {
        if (baseEvent == event) baseEvent = null;
    }

    public int LeaveRoom(int roomId) {
        return 0;
    }

    public int Logout() {
        return 0;
    }

    public void Release() {
        baseEvent = null;
    }

    public int[] GetRoomOnlineUsers(int roomId) {
        return new int[0];
    }

    public String GetUserName(int userId) {
        return "";
    }

    public int UserCameraControl(int userId, int open) {
        return 0;
    }

    public int UserSpeakControl(int userId, int open) {
        return 0;
    }

    public int SetVideoPos(int userId, Surface surface, int left, int top, int right, int bottom) {
        return 0;
    }

    public int GetUserVideoWidth(int userId) {
        return 0;
    }

    public int GetUserVideoHeight(int userId) {
        return 0;
    }

    public int GetCameraState(int userId) {
        return 0;
    }

    public int QueryUserStateInt(int userId, int infoName) {
        return 0;
    }

    public String[] EnumVideoCapture() {
        return new String[0];
    }

    public void SelectVideoCapture(int index) {
        mCameraHelper.SelectVideoCapture(index);
    }

    public void SelectVideoCapture(String name) {
    }

    public int TransBuffer(int userId, byte[] buf, int len) {
        return -1;
    }

    public int VideoCallControl(int eventType, int userId, int errorCode, int flags, int param, String userStr) {
        return -1;
    }

    public static int SetSDKOptionInt(int option, int value) {
        OPTIONS.put(option, value);
        return 0;
    }

    public static int GetSDKOptionInt(int option) {
        Integer v = OPTIONS.get(option);
        return v == null ? 0 : v;
    }

    public static int SetSDKOptionString(int option, String value) {
        STRING_OPTIONS.put(option, value);
        return 0;
    }

    public static int ObjectControl(int objectType, int objectId, int ctrlCode, int param1, int param2, int param3, int param4, String strParam) {
        return -1;
    }

    public static int ObjectSetIntValue(int objectType, int objectId, int infoName, int value) {
        OBJECT_VALUES.put(objectType + "_" + objectId + "_" + infoName, value);
        return 0;
    }

    public static int ObjectGetIntValue(int objectType, int objectId, int infoName) {
        Integer v = OBJECT_VALUES.get(objectType + "_" + objectId + "_" + infoName);
        return v == null ? 0 : v;
    }
}
