/*
 * Shared launcher for payments through the UMS pay SDK. pay() fills a request object with the
 * order info and the subclass's type code, then stores the pay action in a static weak reference.
 * Once the action supplies a Fragment, the request is sent if the subclass reports its app as
 * available; otherwise a toast is shown. Results come back later through the static returnResult,
 * so they reach only the most recently stored action.
 */
package com.norlatix.channel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.chinaums.pppay.a.e_2;
import com.chinaums.pppay.a.f_2;
import com.norlatix.sdk.common.utils.Utils;

import java.lang.ref.WeakReference;

public abstract class BaseUmsPay implements IChannel, IQuery {

    private static final String TAG = TAG_PREFIX + "BaseumsPay";
    /**
     * Static, so the callback activity can reach it without an instance. Each pay() or
     * setPayAction replaces it, and release() clears it.
     */
    private static WeakReference<IPayAction> sPayAction;

    protected abstract boolean isAvailable(Context context);

    protected abstract String getUmsType();

    protected abstract String getToastMessage(Context context);

    public static void returnResult(int errorCode, String reason, String result) {
        // The result is dropped when no action is stored or the stored one has been collected.
        if (sPayAction != null && sPayAction.get() != null) {
            sPayAction.get().onResult(errorCode, reason, result);
        }
    }

    @Override
    public void pay(String orderInfo, IPayAction payAction, Bundle extras) {
        f_2 param = new f_2();
        param.b = getUmsType();
        param.a = orderInfo;
        sPayAction = new WeakReference<>(payAction);
        payAction.start(fragment -> {
            Activity activity = fragment.getActivity();
            // Availability is checked only when the Fragment arrives, not when pay() is called.
            if (isAvailable(activity)) {
                e_2.a(fragment.getActivity()).a(param);
            } else {
                Log.d(TAG, "channel not support for " + getChannel());
                Utils.showToast(activity, getToastMessage(activity));
            }
        });
    }

    @Override
    public void release() {
        if (sPayAction != null) {
            sPayAction.clear();
            sPayAction = null;
        }
    }

    @Override

    public void setPayAction(IPayAction action) {
        sPayAction = new WeakReference<>(action);
    }

    @Override
    public String getResultCacheKey(String key) {
        return key;
    }
}
