/*
 * Starts an ID-card verification from an Activity, an AndroidX Fragment or a framework Fragment.
 * IdCardVerifyBuilder gathers the signed request values into a Bundle, along with a callback.
 * start, called on the main thread, rejects dead activities, active screen tips and missing
 * required values. It then sets up IdCardVerifyConfig and either goes straight to startVerify or
 * waits for the privacy dialog. startVerify prepares the detector objects on a new thread, then
 * posts back to mainHandler to launch IDCardVerifyActivity for a result and report to the
 * callback.
 */
package com.xiaomi.jr.idcardverifier;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.miui.supportlite.guide.OuterScreenTipHandler;
import com.miui.supportlite.guide.ScreenTipHandler;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.account.AccountManager2;
import com.xiaomi.jr.account.AccountManagerApi;
import com.xiaomi.jr.account.AccountRegistry;
import com.xiaomi.jr.cert.config.CertConstants;
import com.xiaomi.jr.cert.http.MessageLogger;
import com.xiaomi.jr.common.activity.ActivityStateChecker;
import com.xiaomi.jr.common.utils.DeviceInfoUtils;
import com.xiaomi.jr.common.utils.SharedPrefsUtils;
import com.xiaomi.jr.common.utils.Utils;
import com.xiaomi.jr.idcardverifier.utils.IdCardVerifyConfig;
import com.xiaomi.jr.idcardverifier.utils.ToastUtils;
import com.xiaomi.jr.ui.PrivacyDialogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * To verify identity
 */
public class IdCardVerifyLauncher {
    public static final int CODE_OK = 0;
    public static final int CODE_FAILED = -1;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_12 = 12;
    public static final int CODE_13 = 13;

    /**
     * Bound to the main looper when the class loads, so posts from the worker thread in
     * startVerify run on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Picks the explicit activity first, then the framework fragment's host, then the AndroidX
     * fragment's host. A fragment that is not attached returns null from getActivity.
     */
    private static Activity resolveActivity(IdCardVerifyBuilder builder) {
        if (builder.activity != null) {
            return builder.activity;
        } else if (builder.frameworkFragment != null) {
            return builder.frameworkFragment.getActivity();
        } else if (builder.fragment != null) {
            return builder.fragment.getActivity();
        } else {
            return null;
        }
    }


    public static class IdCardVerifyBuilder {
        private Activity activity;
        private Fragment fragment;
        private android.app.Fragment frameworkFragment;
        /**
         * Stays 0 unless setRequestCode is called; this is the request code passed to
         * startActivityForResult.
         */
        private int requestCode;
        /**
         * Everything put here becomes the Intent extras of IDCardVerifyActivity. from,
         * extraParams, requestCode and the launch target are kept outside it.
         */
        private Bundle args = new Bundle();
        private ResultCallback callback;
        private String from;
        private Map<String, String> extraParams;
        /**
         * When set, start registers it through reportAccount before verification begins.
         */
        private AccountManagerApi account;

        public IdCardVerifyBuilder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public IdCardVerifyBuilder setAccount(AccountManagerApi account) {
            this.account = account;
            return this;
        }

        public IdCardVerifyBuilder setFragment(Fragment fragment) {
            this.fragment = fragment;
            return this;
        }

        public IdCardVerifyBuilder setFrameworkFragment(android.app.Fragment frameworkFragment) {
            this.frameworkFragment = frameworkFragment;
            return this;
        }

        /**
         * 此参数必填
         */
        public IdCardVerifyBuilder setPartnerId(String partnerId) {
            args.putString("partnerId", partnerId);
            return this;
        }

        /**
         * 此参数必填
         */
        public IdCardVerifyBuilder setLogId(String id) {
            args.putString("logId", id);
            return this;
        }

        /**
         * 流程id
         */
        public IdCardVerifyBuilder setProcessId(String processId) {
            args.putString("processId", processId);
            return this;
        }

        /**
         * 此参数必填
         */
        public IdCardVerifyBuilder setSign(String sign) {
            args.putString("sign", sign);
            return this;
        }

        /**
         * 此参数必填
         */
        public IdCardVerifyBuilder setSignTimeStamp(String signTimeStamp) {
            args.putString("signTimeStamp", signTimeStamp);
            return this;
        }

        /**
         * 是否需要绑定partnerId
         */
        public IdCardVerifyBuilder setNeedBindPartnerId(boolean needBindPartnerId) {
            args.putBoolean("needBindPartnerId", needBindPartnerId);
            return this;
        }

        public IdCardVerifyBuilder setFeePartnerId(String feePartnerId) {
            args.putString("feePartnerId", feePartnerId);
            return this;
        }

        /**
         * 是否跳过默认的成功页面
         */
        public IdCardVerifyBuilder setSkipDefaultSuccessPage(boolean skipDefaultSuccessPage) {
            args.putBoolean("skipDefaultSuccessPage", skipDefaultSuccessPage);
            return this;
        }

        /**
         * 是否跳过默认的失败页面
         */
        public IdCardVerifyBuilder setSkipDefaultFailurePage(boolean skipDefaultFailurePage) {
            args.putBoolean("skipDefaultFailurePage", skipDefaultFailurePage);
            return this;
        }

        /**
         * 标识请求来源
         * <br/>
         * 此参数必填
         */
        public IdCardVerifyBuilder setFrom(String from) {
            // Kept out of args, so it reaches IdCardVerifyConfig through certMap but never appears
            // in the launched activity's extras.
            this.from = from;
            return this;
        }

        public IdCardVerifyBuilder setMinPhotoLength(int minPhotoLength) {
            args.putInt("minPhotoLength", minPhotoLength);
            return this;
        }

        /**
         * 启动用的requestCode
         */
        public IdCardVerifyBuilder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /**
         * 额外参数
         */
        public IdCardVerifyBuilder setExtraParams(Map<String, String> params) {
            // Merged into certMap after partnerId and from, so a key named "from" here replaces
            // the builder's value. For example, setFrom("app") with params {from: "h5"} sets up
            // the config with h5.
            this.extraParams = params;
            return this;
        }

        public IdCardVerifyBuilder setCallback(ResultCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Each early return below reports false to the callback when one is set. A true result can
         * only come later, from startVerify.
         */
        public void start() {
            // 在主线程执行
            Utils.ensureOnMainThread();
            // 参数校验
            if (activity == null && fragment == null && frameworkFragment == null) {
                throw new IllegalArgumentException("activity is null and fragment is null");
            }

            final Activity mActivity = resolveActivity(this);
            if (!ActivityStateChecker.isActivityAlive(mActivity)) {
                if (callback != null) {
                    callback.onResult(false);
                }
                return;
            }

            // If either screen-tip handler allows its tip for this activity, a tip toast is shown
            // and verification does not start.
            if (ScreenTipHandler.isInnerScreenTipAllowed(mActivity)) {
                Utils.showToast(mActivity, R.string.user_guide_inner_tip, Toast.LENGTH_LONG);
                if (callback != null) {
                    callback.onResult(false);
                }
                return;
            }
            if (OuterScreenTipHandler.isOuterScreenTipAllowed(mActivity)) {
                Utils.showToast(mActivity, R.string.user_guide_normal_tip, Toast.LENGTH_LONG);
                if (callback != null) {
                    callback.onResult(false);
                }
                return;
            }

            final String partnerId = args.getString("partnerId");
            final String sign = args.getString("sign");
            final String signTimeStamp = args.getString("signTimeStamp");
            final String logId = args.getString("logId");
            // Only these five values are required; processId, feePartnerId, the boolean flags and
            // minPhotoLength may be left out.
            if (TextUtils.isEmpty(partnerId)
                    || TextUtils.isEmpty(from)
                    || TextUtils.isEmpty(sign)
                    || TextUtils.isEmpty(signTimeStamp)
                    || TextUtils.isEmpty(logId)) {
                ToastUtils.showToast(mActivity.getApplicationContext(), "invalid params");
                if (callback != null) {
                    callback.onResult(false);
                }
                return;
            }

            if (account != null) {
                reportAccount(account);
            }

            MessageLogger.reset();

            // 初始化
            Map<String, String> certMap = new HashMap<>();
            certMap.put("partnerId", partnerId);
            certMap.put("from", from);

            if (extraParams != null) {
                certMap.putAll(extraParams);
            }
            // Uses the application context and runs before both the direct start and the privacy
            // dialog path.
            IdCardVerifyConfig.setup(mActivity.getApplicationContext(), certMap);

            // 检查隐私页面
            if (SharedPrefsUtils.getBooleanOrFalse(mActivity.getApplicationContext(),
                    "user_profile", "id_verify_privacy")) {
                startVerify(this);
            } else {
                // Captures the builder, so this same builder is used when the user accepts, with
                // its activity resolved again at that moment.
                DialogInterface.OnClickListener positiveListener = (dialog, which) -> {
                    startVerify(IdCardVerifyBuilder.this);
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                };
                DialogInterface.OnClickListener negativeListener = (dialog, which) -> {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                };
                PrivacyDialogHelper.showPrivacyDialog(mActivity,
                        0, positiveListener, negativeListener);
            }
        }
    }

    /**
     * Resolves the activity at call time, which after the dialog can be well after start. The
     * detector objects are created and given the device id off the main thread, and only the
     * status read afterwards decides which branch posts back.
     */
    private static void startVerify(IdCardVerifyBuilder builder) {
        final Activity mActivity = resolveActivity(builder);
        final Context appContext = mActivity.getApplicationContext();
        new Thread(() -> {
            d.c.d.b_2 livenessDetector = new d.c.d.b_2(appContext);

            d.c.b.b_2 detectorInitStatus = new d.c.b.b_2(appContext);
            livenessDetector.a(detectorInitStatus);

            String deviceId = DeviceInfoUtils.getDeviceId(appContext);
            // An empty device id is replaced by DeviceInfoUtils' fallback id before it is passed
            // to c.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = DeviceInfoUtils.getFallbackDeviceId(appContext);
            }
            livenessDetector.c(deviceId);

            // Any value above 0 takes the launch path; 0 or below shows the init-failure toast and
            // reports false.
            if (detectorInitStatus.a() > 0) {
                // init detector success
                mainHandler.post(() -> {
                    // Checked again because the activity may have been destroyed, or the launching
                    // fragment detached, while the worker thread ran.
                    boolean isAlive = ActivityStateChecker.isActivityAlive(mActivity)
                            && (builder.frameworkFragment != null ? builder.frameworkFragment.isAdded()
                                    : builder.fragment == null || builder.fragment.isAdded());
                    // The launch goes through the framework fragment first, then the AndroidX
                    // fragment, then the activity, so the result comes back with
                    // builder.requestCode to whichever one started it.
                    if (isAlive) {
                        Intent intent = new Intent(mActivity, IDCardVerifyActivity.class);
                        intent.putExtras(builder.args);
                        if (builder.frameworkFragment != null) {
                            builder.frameworkFragment.startActivityForResult(intent, builder.requestCode);
                        } else if (builder.fragment != null) {
                            builder.fragment.startActivityForResult(intent, builder.requestCode);
                        } else {
                            builder.activity.startActivityForResult(intent, builder.requestCode);
                        }
                    }
                    // For example, if only an AndroidX fragment is set and it has been detached,
                    // isAdded is false and nothing is launched. The failure toast is posted for a
                    // later loop turn, so the callback below runs first and gets false.
                    if (!isAlive) {
                        mainHandler.post(() -> ToastUtils.showToast(appContext, R.string.detector_init_fail));
                    }

                    // true here means IDCardVerifyActivity was started, not that the verification
                    // passed; the outcome comes back through the activity result.
                    if (builder.callback != null) {
                        builder.callback.onResult(isAlive);
                    }
                });
            } else {
                // Posted so that the toast and the callback run on the main thread, as in the
                // success branch.
                mainHandler.post(() -> {
                    ToastUtils.showToast(appContext, R.string.detector_init_fail);
                    if (builder.callback != null) {
                        builder.callback.onResult(false);
                    }
                });
            }
        }).start();
    }

    /**
     * Registers CertConstants.baseUrl under the name identity-api with a null third argument, then
     * sets the account on AccountManager2.
     */
    private static void reportAccount(AccountManagerApi account) {
        AccountRegistry.register(CertConstants.baseUrl,
                "identity-api", null);
        AccountManager2.setAccount(account);
    }

    /**
     * Receives false from each early return in start and from each failure path, and from
     * startVerify's launch path it receives whether the launch happened.
     */
    public interface ResultCallback {
        void onResult(boolean success);
    }
}
