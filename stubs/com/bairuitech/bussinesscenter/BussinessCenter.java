// Stand-in for the AnyChat demo business-center classes (com.bairuitech.bussinesscenter), which Maven
// Central does not serve: only the members the account-opening code calls.
// Call signalling goes through the AnyChat server, which is not there: the calls answer nothing.
package com.bairuitech.bussinesscenter;

import android.app.Dialog;
import android.content.Context;

import com.bairuitech.anychat.AnyChatCoreSDK;

public class BussinessCenter {
    public static SessionItem sessionItem;
    public static int selfUserId;
    public static String selfUserName;
    private static final BussinessCenter INSTANCE = new BussinessCenter();
    private static Context context;

    public static BussinessCenter getBussinessCenter() {
        return INSTANCE;
    }

    public static void setContext(Context c) {
        context = c;
    }

    public static void VideoCallControl(int eventType, int userId, int errorCode, int flags, int param, String userStr) {
        AnyChatCoreSDK.getInstance(context).VideoCallControl(eventType, userId, errorCode, flags, param, userStr);
    }

    public void getOnlineFriendDatas() {
    }

    public void onUserOnlineStatusNotify(int userId, int status) {
    }

    public void onVideoCallRequest(Context c, int userId, int flags, int param, String userStr) {
    }

    public void onVideoCallReply(Context c, int userId, int errorCode, int flags, int param, String userStr, String type, Dialog dialog) {
    }

    public void onVideoCallStart(Context c, int userId, int flags, int param, String userStr, String showJson, String accountName) {
    }

    public void onVideoCallEnd(int userId, int flags, int param, String userStr) {
    }
}
