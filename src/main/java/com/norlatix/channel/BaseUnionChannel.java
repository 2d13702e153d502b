/*
 * Base for UnionPay channels. pay() stores the action and calls the subclass's doPay, and
 * startUnionPayActivity opens UnionPayActivity with request code 1000. The result returns through
 * handleActivityResult, which reads pay_result and result_data from the extras. It reports 0 for
 * success, 2 for cancel and 1 otherwise through setResult. Each method that uses the action does
 * nothing once release() has cleared it.
 */
package com.norlatix.channel;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public abstract class BaseUnionChannel implements IProcessableChannel {

    public static final String TAG = TAG_PREFIX + "UnionPay";
    public static final int REQUEST_CODE_UNIONPAY = 1000;
    public static final String PAY_STATE_CANCEL = "cancel";
    public static final String PAY_STATE_SUCCESS = "success";

    public IPayAction mPayAction;

    /**
     * 执行银联支付
     *
     * @param orderInfo 订单信息
     */
    public abstract void doPay(String orderInfo);

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Defaults to failure; only a matching pay_result changes it.
        int errorCode = 1;
        String reason = "";
        String result = "";
        // requestCode and resultCode are not checked here; only the extras decide the result.
        if (data != null && data.getExtras() != null) {
            try {
                Bundle bundle = data.getExtras();
                String payResult = bundle.getString("pay_result");
                result = bundle.getString("result_data", "");
                // The comparison ignores case, so "SUCCESS" and "Success" both count as success.
                if (PAY_STATE_SUCCESS.equalsIgnoreCase(payResult)) {
                    errorCode = 0;
                    reason = "success";
                } else if (PAY_STATE_CANCEL.equalsIgnoreCase(payResult)) {
                    errorCode = 2;
                    reason = "user cancel";
                } else {
                    reason = "pay exception";
                }
            } catch (Exception e) {
                // On an exception the failure is reported at once, and the setResult below is
                // skipped.
                setResult(1, "pay exception", result);
                return;
            } catch (Throwable e) {
                setResult(1, "", result);
                throw e;
            }
            setResult(errorCode, reason, result);
        } else {
            // A null intent, or one without extras, counts as failure.
            setResult(1, "pay result is null", "");
        }
    }

    @Override
    public void pay(String orderInfo, IPayAction payAction, Bundle extras) {
        mPayAction = payAction;
        doPay(orderInfo);
    }

    @Override
    public void release() {
        mPayAction = null;
    }

    @Override
    public void setPayAction(IPayAction payAction) {
        mPayAction = payAction;
    }

    public void setResult(int code, String reason, String result) {
        if (mPayAction == null) {
            Log.d(TAG, "setResult but action is null");
            return;
        }
        mPayAction.onResult(code, reason, result);
    }

    /**
     * Silently skipped when no action is set, so the function is never called.
     */
    public void start(Function<Fragment> function) {
        if (mPayAction == null) {
            return;
        }
        mPayAction.start(function);
    }

    /**
     * 启动银联支付页面
     *
     * @param orderInfo 银联支付单号
     * @param seType    银联 seType
     * @param type      传给银联支付页面的类型
     */
    public final void startUnionPayActivity(final String orderInfo,
                                            final String seType,
                                            final int type) {
        if (mPayAction == null) {
            Log.d(TAG, "start union pay but action is null");
            return;
        }
        mPayAction.start(fragment -> {
            // Starting the activity from the fragment sends its result back to that fragment under
            // REQUEST_CODE_UNIONPAY.
            Intent intent = new Intent(fragment.getActivity(), UnionPayActivity.class);
            intent.putExtra("orderInfo", orderInfo);
            intent.putExtra("seType", seType);
            intent.putExtra("type", type);
            fragment.startActivityForResult(intent, REQUEST_CODE_UNIONPAY);
        });
    }

    @Override
    public String getResultCacheKey(String key) {
        return key;
    }
}
