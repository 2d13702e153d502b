package com.jalvirex.fxc.open.base.common;

import android.content.Context;

import org.json.JSONObject;

/**
 * 如果相关事件触发，需要调用这个委托方法。
 */
public interface TKOpenDelegate {

    //登录
    String ACTION_TYPE_LOGIN = "1";

    //注销
    String ACTION_TYPE_LOGOUT = "2";

    //开户完成
    String ACTION_TYPE_OPENACCOUNT_FINISH = "3";
    //皮肤切换
    String ACTION_TYPE_SKIN = "4";
    //业务流程完成
    String ACTION_TYPE_BIZ_FINISH = "5";

    /**
     * 相关事件触发时被调用。如果不用注册这个类的话，这个是不会触发的。
     *
     * @param context 上下文
     * @param type    事件类型，取值见 ACTION_TYPE_*
     * @param param
     */
    void onStartAction(Context context, String type, JSONObject param);

}
