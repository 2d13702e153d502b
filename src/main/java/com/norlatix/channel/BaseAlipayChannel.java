/*
 * Runs an Alipay SDK payment on a background thread and turns its raw result string into a code
 * for the caller's PayCallback. pay() wraps the IPayAction in an AlipayHandler bound to the main
 * looper, then waits for the action to supply a Fragment. startAlipayPay calls PayTask.pay off the
 * main thread and posts the result back as an RQF_PAY message, which the handler parses with
 * AlipayResultChecker. Success needs both resultStatus {9000} and either response code 10000 or
 * success=true; {6001} is a cancel, and anything else is a failure.
 */
package com.norlatix.channel;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public abstract class BaseAlipayChannel implements IChannel {

    public static final String TAG = TAG_PREFIX + "Alipay";
    /**
     * Message.what value for the Alipay result; the handler only logs any other value.
     */
    public static final int RQF_PAY = 1;

    public static class AlipayHandler extends Handler {
        /**
         * Weak reference, so a pending result does not keep the pay action alive. If the action
         * has been collected, the result is dropped.
         */
        public final WeakReference<PayCallback> mPayCallback;

        /**
         * @param code   支付结果
         * @param reason 失败原因
         * @param result 支付结果字符串
         */
        private void onResult(int code, String reason, String result) {
            if (mPayCallback.get() != null) {
                mPayCallback.get().onResult(code, reason, result);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RQF_PAY:
                    String result = (String) msg.obj;
                    try {
                        AlipayResultChecker checker = new AlipayResultChecker(result);
                        String tradeStatus = checker.getTradeStatus();
                        // The braces are part of the match because getTradeStatus returns the raw
                        // slice between "resultStatus=" and ";memo=". For example,
                        // "resultStatus={9000};memo={};result={...}" yields "{9000}".
                        if (TextUtils.equals(tradeStatus, "{9000}") && checker.isSuccess()) {
                            Log.d(TAG, "trade result: success");
                            onResult(0, "success", result);
                        } else if (TextUtils.equals(tradeStatus, "{6001}")) {
                            Log.d(TAG, "trade result: user cancel");
                            onResult(2, "user canceled", result);
                        } else {
                            Log.e(TAG, "trade result: failed, tradeStatus: " + tradeStatus);
                            onResult(1, "user canceled", result);
                        }
                    } catch (Exception e) {
                        // Any parse error is reported as failure, with the raw result string still
                        // attached.
                        onResult(1, "exception", result);
                        Log.d(TAG, "handle alipay pay result failed", e);
                    }
                    break;
                default:
                    Log.d(TAG, "Alipay handler not support message, " + msg.what);
                    break;
            }
        }

        private AlipayHandler(PayCallback payCallback) {
            // Bound to the main looper, so the callback runs on the UI thread even though the
            // message is sent from the payment thread.
            super(Looper.getMainLooper());
            mPayCallback = new WeakReference<>(payCallback);
        }
    }

    /**
     * Pulls fields out of the semicolon-separated key=value string the Alipay SDK returns. Each
     * getter catches its own parse errors: they return null, except getTradeStatus, which returns
     * the whole string.
     */
    public static class AlipayResultChecker {
        public final String mResult;

        private String getPayResponseCode() {
            String code = null;
            try {
                for (String ret : mResult.split(";")) {
                    String keyValue[] = ret.split("=");
                    if (TextUtils.equals(keyValue[0], "result")) {
                        // Takes everything after the first '=', so JSON containing '=' survives.
                        // Doubled braces are then collapsed, so "{{" becomes "{" and "}}" becomes
                        // "}" before parsing.
                        String result = ret.substring(keyValue[0].length() + 1).replace("{{", "{").replace("}}", "}");
                        JSONObject resultJSON = new JSONObject(result);
                        JSONObject payResponse = resultJSON.getJSONObject("alipay_trade_app_pay_response");
                        // A JSON failure ends the loop and returns whatever code was set before
                        // it, usually null. If several "result" pairs parse, the last one wins.
                        code = payResponse.getString("code");
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "get alipay response code failed", e);
            }
            return code;
        }

        private String getSuccess() {
            String isSuccess = null;
            try {
                JSONObject result = string2JSON(mResult, ";");
                String signResult = result.getString("result");
                // Drops the first and last character of the result value (its enclosing braces)
                // and reads the rest as '&'-joined pairs. For example, {success="true"&sign=...}
                // gives success as "true" with its quotes still on.
                JSONObject resultJSON = string2JSON(signResult.substring(1, signResult.length() - 1), "&");
                isSuccess = resultJSON.getString("success");
                // Removing the quotes lets the value compare equal to true in isSuccess.
                isSuccess = isSuccess.replace("\"", "");
            } catch (Exception e) {
                Log.d(TAG, "get alipay success status failed", e);
            }
            return isSuccess;
        }


        private JSONObject string2JSON(String signResult, String split) {
            JSONObject result = new JSONObject();
            try {
                for (String ret : signResult.split(split)) {
                    String[] keyValue = ret.split("=");
                    // The value is the text after the first '='. A piece with no '=' makes
                    // substring throw, which stops parsing and returns the pairs collected so far.
                    result.put(keyValue[0], ret.substring(keyValue[0].length() + 1));
                }
            } catch (Exception e) {
                Log.d(TAG, "parse alipay result failed", e);
            }
            return result;
        }

        public String getTradeStatus() {
            String status = mResult;
            String key = "resultStatus=";
            // If the key is absent, indexOf gives -1, so start becomes 12 (-1 plus the key's 13
            // characters).
            int start = mResult.indexOf(key) + key.length();
            try {
                // If ";memo=" is missing, end is -1 and substring throws, so the status falls back
                // to the full raw string, which never equals "{9000}".
                int end = mResult.indexOf(";memo=");
                status = mResult.substring(start, end);
            } catch (Exception e) {
                Log.d(TAG, "get alipay status failed", e);
            }
            return status;
        }

        public boolean isSuccess() {
            // Either check is enough. Both getters return null on parse errors, and null never
            // matches.
            return TextUtils.equals(getPayResponseCode(), "10000")
                    || TextUtils.equals(getSuccess(), "true");
        }


        public AlipayResultChecker(String result) {
            mResult = result;
        }
    }

    /**
     * The activity is read on the calling thread before the worker starts. PayTask.pay blocks
     * until the payment ends, so it runs on a new thread and the result travels back through the
     * handler.
     */
    private void startAlipayPay(final String tradeInfo, final Handler handler, Fragment fragment) {
        final Activity activity = fragment.getActivity();
        new Thread() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(tradeInfo, true);
                Log.d(TAG, "call alipay, " + getChannel());
                Message msg = new Message();
                msg.what = RQF_PAY;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void pay(final String orderInfo, final IPayAction payAction, Bundle extras) {
        Log.d(TAG, "start pay, " + getChannel());
        // With no action there is nowhere to deliver a result and no way to get a Fragment, so the
        // payment is not started.
        if (payAction == null) {
            Log.d(TAG, "start pay, but action is null");
            return;
        }
        final Handler alipayRespHandler = new AlipayHandler(payAction);
        // The payment starts only when the action calls back with a Fragment. The handler is
        // created first, so it exists before any result can be posted.
        payAction.start(fragment -> startAlipayPay(orderInfo, alipayRespHandler, fragment));
    }

    @Override
    public String getResultCacheKey(String key) {
        // The order info is used unchanged as the result cache key.
        return key;
    }

    @Override
    public void release() {

    }

    @Override
    public void setPayAction(IPayAction action) {

    }
}
