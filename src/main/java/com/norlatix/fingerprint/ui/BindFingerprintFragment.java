/*
 * Binds a fingerprint for passwordless payment through steps tracked in state. First a BINDFINGER
 * process is started (after READ_PHONE_STATE is granted where required) and the fingerprint data
 * from the device manager is registered with the server. The user then confirms by password, or by
 * fingerprint verification when the fragment was opened with a processId. The code makes sure a
 * fingerprint is enrolled in system Settings, then binds and stores the bind id. The manager
 * delivers data asynchronously to dataCallback, where state decides whether it goes to
 * registerFingerprint or bindFingerprint. Success sets RESULT_OK; errors, cancels and empty data
 * finish without a result.
 */
package com.norlatix.fingerprint.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norlatix.common.autosave.AutoSaveMarkers;
import com.norlatix.common.data.DeviceInfo;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ApiRequest;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.ObjectUtils;
import com.norlatix.common.util.PermissionUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.counter.checkout.CounterResults;
import com.norlatix.fingerprint.R;
import com.norlatix.fingerprint.api.FingerBindResponse;
import com.norlatix.fingerprint.api.FingerprintApi;
import com.norlatix.fingerprint.tida.TidaBackendFactory;
import com.norlatix.fingerprint.sdk.FingerprintManagerCreator;
import com.norlatix.fingerprint.sdk.common.FPDataCallback;
import com.norlatix.fingerprint.sdk.common.IFingerprintManager;
import com.norlatix.fingerprint.common.FingerprintUtils;
import com.norlatix.password.ui.InputPasswordFragment;
import com.norlatix.wallet.api.ProcessInfo;
import com.norlatix.wallet.service.PlatformApiUtil;
import com.norlatix.wallet.ui.BottomSheetActivity;
import com.xiaomi.jr.permission.GrantState;
import com.xiaomi.jr.permission.NeedPermission;
import com.xiaomi.jr.permission.PermissionAspect;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class BindFingerprintFragment extends BasePaymentFragment implements AutoSaveMarkers {

    private static final String TAG = "Norlatix_Fingerprint";

    /**
     * Password page result, handled in doFragmentResult.
     */
    private static final int REQUEST_PASSWORD = 1;
    /**
     * System Settings enrolment is started with startActivityForResult, so its answer arrives in
     * doActivityResult instead of doFragmentResult.
     */
    private static final int REQUEST_SETTINGS = 2;
    /**
     * Fingerprint verification page result, used on the pay-result path instead of the password
     * page.
     */
    private static final int REQUEST_VERIFY = 3;

    /**
     * onDataAcquired acts only in REGISTERING and BINDING; data arriving in IDLE or VERIFYING is
     * dropped.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_REGISTERING = 1;
    private static final int STATE_VERIFYING = 2;
    private static final int STATE_BINDING = 3;

    /**
     * Created lazily in initFingerprintManager and released and nulled in doPause, so it can be
     * null after the page pauses.
     */
    private IFingerprintManager fingerprintManager;
    private int state = STATE_IDLE;

    /**
     * Comes from the arguments on the pay-result path or from the BINDFINGER process start
     * otherwise, and is sent with the register, verify, password and bind steps.
     */
    @AutoSaveMarkers.AutoSave
    private String processId;

    /**
     * True only when the arguments carry a non-empty processId. It skips the permission check and
     * process start, replaces the password step with verification, and sends PAY_RESULT_PAGE as
     * the bind source.
     */
    private boolean isPayResultPage;

    /**
     * Taken from the process start result and handed to the password page.
     */
    private boolean isPassSet;

    private void startRegister() {
        // State is set before the manager starts so the data it delivers is routed to
        // registerFingerprint.
        state = STATE_REGISTERING;
        fingerprintManager.startRegister();
    }

    private void goVerifyFingerprint() {
        // VERIFYING, also set in goInputPassword, makes data callbacks ignored while the user
        // confirms on another page.
        state = STATE_VERIFYING;
        Bundle bundle = new Bundle();
        bundle.putString("processId", processId);
        bundle.putString("miref", "bindFingerprint");
        startFragmentForResult(
                VerifyFingerPrintFragment.class,
                bundle,
                REQUEST_VERIFY,
                null,
                BottomSheetActivity.class);
    }

    private void goInputPassword() {
        state = STATE_VERIFYING;
        Bundle bundle = new Bundle();
        bundle.putString("processId", processId);
        bundle.putString("miref", "bindFingerprint");
        bundle.putBoolean("isPassSet", isPassSet);
        startFragmentForResult(
                InputPasswordFragment.class,
                bundle,
                REQUEST_PASSWORD,
                null,
                BottomSheetActivity.class);
    }

    private final FPDataCallback dataCallback =
            new FPDataCallback() {
                @Override
                public void onSignAcquired(String tid, String sign) {
                }

                @Override
                public void onDataAcquired(String data) {
                    WalletLogger.debug(TAG, "onDataAcquired");
                    // Empty data in either active state ends the flow without a result.
                    if (state == STATE_REGISTERING) {
                        if (!TextUtils.isEmpty(data)) {
                            WalletLogger.debug(TAG, "onDataAcquired regFingerprint");
                            registerFingerprint(processId, data);
                        } else {
                            WalletLogger.error(TAG, "registerFingerprint date is null");
                            finish();
                        }
                    } else if (state == STATE_BINDING) {
                        if (!TextUtils.isEmpty(data)) {
                            WalletLogger.debug(TAG, "onDataAcquired bindFingerprint");
                            bindFingerprint(processId, data);
                        } else {
                            WalletLogger.error(TAG, "bindFingerprint date is null");
                            finish();
                        }
                    }
                }
            };

    @TargetApi(23)
    @Override
    public void doActivityCreated(Bundle savedState) {
        // The try/catch exists because getDeclaredMethod throws a checked exception; sneakyThrow
        // rethrows whatever was caught without wrapping it.
        try {
            super.doActivityCreated(savedState);

            addFlag("jumpbackpoint");

            // The pay-result path already has a process id, so it skips the permission and process
            // start and registers directly.
            if (isPayResultPage) {
                showProgressDialog(R.string.norlatix_handle_loading);
                initFingerprintManager();
                startRegister();
                return;
            }

            // Asks for READ_PHONE_STATE through the permission aspect, which calls
            // requestPerms(GrantState...) with the outcome. The reflective annotation lookup is
            // cached in a static field after first use.
            if (PermissionUtils.shouldProvidePhoneState()
                    && !PermissionUtils.isPhoneStateGranted(getActivity())) {
                // calls requestPerms(GrantState...) through the permission aspect
                GrantState[] grantStates = new GrantState[0];
                // The call is described as a join point on requestPerms, with this fragment as
                // caller and target and an empty GrantState array as the argument.
                JoinPoint joinPoint = Factory.makeJP(requestPermsJoinPoint, this, this, (Object) grantStates);
                PermissionAspect aspect = PermissionAspect.aspectOf();
                ProceedingJoinPoint closureJoinPoint = new BindFingerprintAction(
                        new Object[]{this, this, grantStates, joinPoint}
                ).linkClosureAndJoinPoint(4112);
                // The NeedPermission annotation is looked up by reflection only once and then
                // reused from the static field.
                Annotation annotation = requestPermsAnnotation;
                if (annotation == null) {
                    annotation = BindFingerprintFragment.class.getDeclaredMethod("requestPerms", GrantState[].class).getAnnotation(NeedPermission.class);
                    requestPermsAnnotation = annotation;
                }
                // Hands the closure and the READ_PHONE_STATE annotation to the permission aspect.
                aspect.aroundCallNeedPermissionMethod(closureJoinPoint, (NeedPermission) annotation);
            } else {
                // Reached when the permission is not required or is already granted.
                startBindProcess();
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        super.doActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SETTINGS) {
            WalletLogger.debug(TAG, "enableFp:" + resultCode);
            // Binding goes on only if the user also actually enrolled a fingerprint in
            // Settings.
            if (resultCode == RESULT_OK && FingerprintUtils.isFingerprintEnrolled(getActivity())) {

                startBind();

            } else {
                // 用户取消添加了指纹，结束绑定流程
                finish();
            }
        }
    }

    @Override
    public void doFragmentResult(int requestCode, int resultCode, @Nullable Bundle result) {
        super.doFragmentResult(requestCode, resultCode, result);
        // The password page must return both RESULT_OK and a non-null bundle; the verify page
        // needs only RESULT_OK.
        if (requestCode == REQUEST_PASSWORD) {
            if (resultCode == RESULT_OK && result != null) {
                bindOrEnableFingerprint();
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_VERIFY) {
            if (resultCode == RESULT_OK) {
                bindOrEnableFingerprint();
            } else {
                finish();
            }
        }
    }

    @Override
    public void doJumpBackResult(int requestCode, Bundle arg) {
        // Any jump-back result ends the bind flow.
        finish();
    }

    @Override
    public void doPause() {
        super.doPause();
        if (fingerprintManager != null) {
            // The callback is unregistered before release, and nulling the field lets
            // initFingerprintManager create a new manager later.
            fingerprintManager.unregisterDataCallback();
            fingerprintManager.release();
            fingerprintManager = null;
        }
    }

    private void openFingerprintSettings() {
        Intent intent = new Intent();
        // Targets the Settings fingerprint activity by explicit component; its result returns
        // under REQUEST_SETTINGS.
        intent.setClassName("com.android.settings", "com.android.settings.NewFingerprintActivity");
        startActivityForResult(intent, REQUEST_SETTINGS);
    }

    private void bindOrEnableFingerprint() {
        // With a fingerprint enrolled, binding starts at once; otherwise Settings is opened and
        // doActivityResult decides.
        if (FingerprintUtils.isFingerprintEnrolled(getActivity())) {
            startBind();
        } else {
            openFingerprintSettings();
        }
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        processId = arguments.getString("processId");
        // Any non-empty processId in the arguments puts the fragment on the pay-result path.
        if (ObjectUtils.isNotEmpty(processId)) {
            isPayResultPage = true;
        }
    }

    private void initFingerprintManager() {
        if (fingerprintManager == null) {
            // The creator receives the device's Build.PRODUCT value along with the activity.
            fingerprintManager =
                    FingerprintManagerCreator.create(getActivity(), android.os.Build.PRODUCT);
        }
        // The callback is registered on every call, including when the manager already existed.
        fingerprintManager.registerDataCallback(dataCallback);
    }

    private void registerFingerprint(String processId, String fingerData) {
        TrackingUtils.recordEvent("fingerprint", "reg_finger");

        RxUtils.executeFactory(
                new ApiRequest<NorlatixResponse>() {
                    @NonNull
                    @Override
                    public retrofit2.Call<NorlatixResponse> createCall() {
                        // Each call sends the process id, device id, device model and the acquired
                        // fingerprint data.
                        return ServiceCache.getInstance(FingerprintApi.class)
                                .registerFingerprint(
                                        processId,
                                        DeviceInfo.getDeviceId(),
                                        DeviceInfo.getDeviceModel(),
                                        fingerData);
                    }
                },
                new ApiCallback<NorlatixResponse>(getActivity()) {

                    @Override
                    protected void handleError(int errCode, String errDesc, Throwable throwable) {
                        super.handleError(errCode, errDesc, throwable);
                        dismissProgressDialog();
                        // The server error code is mapped through CounterResults.mapErrorCode
                        // before markError records it with the description.
                        markError(CounterResults.mapErrorCode(errCode), errDesc);
                        // 注册指纹失败，结束绑定流程
                        showToast(errDesc);
                        finish();
                    }

                    @Override
                    protected void handleSuccess(NorlatixResponse entity) {

                        // This dismisses the progress dialog left open by startBindProcess or by
                        // the pay-result start.
                        dismissProgressDialog();

                        if (isPayResultPage) {
                            // 出账回单页面不需要输入密码
                            goVerifyFingerprint();
                        } else {
                            goInputPassword();
                        }
                        TrackingUtils.recordEvent("fingerprint", "reg_finger_success");
                    }
                });
    }

    private void startBind() {
        // The dialog stays up until one of bindFingerprint's callbacks dismisses it.
        showProgressDialog(R.string.norlatix_handle_loading);
        initFingerprintManager();

        // State must be BINDING before startBind so the data callback routes to bindFingerprint.
        state = STATE_BINDING;
        fingerprintManager.startBind(getSession().getUserId());
    }

    private void bindFingerprint(String processId, String fingerData) {
        TrackingUtils.recordEvent("fingerprint", "bind_finger");

        RxUtils.executeFactory(
                new ApiRequest<FingerBindResponse>() {
                    @NonNull
                    @Override
                    public retrofit2.Call<FingerBindResponse> createCall() {
                        return ServiceCache.getInstance(FingerprintApi.class)
                                .bindFingerprint(
                                        processId,
                                        DeviceInfo.getDeviceId(),
                                        fingerData,
                                        isPayResultPage ? /* 出账回单页进入 */ "PAY_RESULT_PAGE" : /* 默认值 */"SETTING_PAGE");
                    }
                },
                new ApiCallback<FingerBindResponse>(getActivity()) {
                    @Override
                    protected void handleSuccess(FingerBindResponse entity) {
                        dismissProgressDialog();
                        // Both the enabled flag and the server's bind id are stored per session
                        // user id.
                        FingerprintUtils.setPasswordlessPaymentEnabled(
                                getActivity(), getSession().getUserId(), true);
                        FingerprintUtils.setBindId(
                                getActivity(), getSession().getUserId(), entity.getFingerBindId());
                        AppUtils.showShortToast(
                                getActivity(),
                                getString(R.string.norlatix_open_fingerprint_result_ok));
                        trackBindSuccess();
                        // BindFingerprintConfirmFragment forwards this RESULT_OK to its own
                        // caller.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    protected void handleError(int errCode, String errDesc, Throwable throwable) {
                        super.handleError(errCode, errDesc, throwable);
                        dismissProgressDialog();
                        markError(CounterResults.mapErrorCode(errCode), errDesc);
                        // 绑定指纹失败同样结束指纹绑定流程
                        showToast(errDesc);
                        finish();
                    }
                });
    }

    private void trackBindSuccess() {
        Map<String, String> map = new HashMap<>();

        Bundle bundle = getArguments();
        String miref = bundle == null ? "wallet" : bundle.getString("miref", "wallet");
        map.put("miref", miref);

        // Adds the backend name from TidaBackendFactory to the success event.
        map.put("TidaVersion", TidaBackendFactory.backendName);

        TrackingUtils.recordEvent("fingerprint", "bind_finger_success", map);
    }

    private void startBindProcess() {
        showProgressDialog(R.string.norlatix_handle_loading);

        // The second argument is null here, whereas ActivateFingerprintFragment passes an empty
        // string.
        PlatformApiUtil.startDefaultProcess(getSession(), "BINDFINGER",
                null,
                new ApiCallback<ProcessInfo>(getActivity()) {
                    @Override
                    protected void handleSuccess(ProcessInfo result) {
                        // A response arriving after the fragment is detached is ignored; on
                        // success the progress dialog stays open until registration answers.
                        if (!isAdded()) {
                            return;
                        }

                        processId = result.mProcessId;
                        isPassSet = result.mIsPassSet;
                        // Stores the returned process type in session memory storage under the
                        // process id.
                        getSession().getMemoryStorage().put(
                                result.mProcessId, "processType", (Object) result.mProcessType);

                        initFingerprintManager();

                        startRegister();
                    }

                    @Override
                    protected void handleError(int errCode, String errDesc, Throwable throwable) {
                        // super.handleError runs even when the fragment is detached; only the UI
                        // steps after the check are skipped.
                        super.handleError(errCode, errDesc, throwable);

                        if (!isAdded()) {
                            return;
                        }

                        dismissProgressDialog();
                        markError(CounterResults.mapErrorCode(errCode), errDesc);
                        showToast(errDesc);

                        finish();
                    }
                });
    }

    // body invoked by the permission aspect once the permission request completes
    static final void requestPermsAroundBody(
            BindFingerprintFragment bindFingerprintFragment, BindFingerprintFragment bindFingerprintFragment1, GrantState[] grantStates, JoinPoint joinPoint) {
        // Forwards to requestPerms on the second fragment argument with the grant results.
        bindFingerprintFragment1.requestPerms(grantStates);
    }

    @NeedPermission("android.permission.READ_PHONE_STATE")
    private void requestPerms(GrantState... grantStates) {
        // Granted starts the BINDFINGER process; a denial ends the flow without a result.
        if (GrantState.isGranted(grantStates)) {
            // 用户成功添加权限
            WalletLogger.debug(TAG, "permission grant");
            startBindProcess();
        } else {
            // 用户拒绝此权限
            WalletLogger.debug(TAG, "bind fingerprint  permission denied ");
            finish();
        }
    }

    /**
     * Builds the static join point that describes a "method-call" to requestPerms(GrantState[]),
     * used by doActivityCreated.
     */
    private static JoinPoint.StaticPart createRequestPermsJoinPoint() {
        JoinPoint.StaticPart staticPart = null;
        Factory factory;
        factory = new Factory("BindFingerprintFragment.java", BindFingerprintFragment.class);
        staticPart = factory.makeSJP("method-call",
                factory.makeMethodSig("82", "requestPerms", "com.norlatix.fingerprint.ui.BindFingerprintFragment", "[Lcom.xiaomi.jr.permission.GrantState;", "state", "", "void"), 199);

        return staticPart;
    }

    /**
     * Filled lazily on the first permission request and shared by all instances.
     */
    private static Annotation requestPermsAnnotation;
    /**
     * Built once when the class initialises.
     */
    private static JoinPoint.StaticPart requestPermsJoinPoint = createRequestPermsJoinPoint();

    /**
     * The unchecked cast to T lets a checked throwable be thrown without declaring it. The method
     * never returns, so callers write throw sneakyThrow(...) only to satisfy the compiler.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
