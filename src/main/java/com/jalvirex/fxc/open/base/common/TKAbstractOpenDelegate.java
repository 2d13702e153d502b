/*
 * Base TKOpenDelegate that routes each action type string to its own hook, each of which does
 * nothing by default. Subclasses override only the hooks they need; any type without a dedicated
 * hook goes to onExtAction along with its type.
 */
package com.jalvirex.fxc.open.base.common;

import android.content.Context;

import org.json.JSONObject;

public class TKAbstractOpenDelegate implements TKOpenDelegate {


    @Override
    public final void onStartAction(Context context, String actionType, JSONObject param) {
        if (ACTION_TYPE_LOGIN.equals(actionType)) {
            onStartLogin(context, param);
        } else if (ACTION_TYPE_LOGOUT.equals(actionType)) {
            onLogout(context, param);
        } else if (ACTION_TYPE_OPENACCOUNT_FINISH.equals(actionType)) {
            onOpenAccountFinish(context, param);
        } else if (ACTION_TYPE_BIZ_FINISH.equals(actionType)) {
            onBizFinish(context, param);
        } else {
            onExtAction(context, actionType, param);
        }
    }


    public void onStartLogin(Context context, JSONObject param) {
        // Do nothing
    }

    public void onLogout(Context context, JSONObject param) {
        // Do nothing
    }

    public void onOpenAccountFinish(Context context, JSONObject param) {
        // Do nothing
    }

    public void onBizFinish(Context context, JSONObject params) {
        // Do nothing

    }


    protected void onExtAction(Context context, String tag, JSONObject param) {
        // Do nothing.
    }
}
