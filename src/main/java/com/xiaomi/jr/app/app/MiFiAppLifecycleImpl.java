/*
 * Supplies the app-specific startup and shutdown steps that the scaffold lifecycle calls. onCreate
 * registers hybrid features, URL, download, scanner and verification handlers, navigation
 * converters and the agreement callback. It then sets up SensorsTracker and turns data collection
 * on at once if CtaPrefs reports that CTA was already passed. doPostCTA runs the steps that wait
 * for CTA: function config, push, personal-data upload and the same data-collection enabling,
 * which the shared mSensorsStatEnabled flag keeps from running twice. unInit stops screenshot
 * listening and ends the process shortly after.
 */
package com.xiaomi.jr.app.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.norlatix.bindcard.feature.OneClickBindCard;
import com.norlatix.common.account.AccountHolder;
import com.norlatix.common.base.ResultInfo;
import com.norlatix.common.component.MiuiDigitFontTextView;
import com.norlatix.common.component.SafeImageButton;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.hybrid.feature.Counter;
import com.norlatix.hybrid.feature.Eid;
import com.norlatix.hybrid.feature.FaceV2;
import com.norlatix.hybrid.feature.MiPos;
import com.norlatix.hybrid.feature.Tsm;
import com.norlatix.hybrid.feature.UCashier;
import com.norlatix.tsm.TsmFeatureManager;
import com.norlatix.wallet.WalletApp;
import com.norlatix.wallet.ui.AppEntryActivity;
import com.xiaomi.jr.account.AccountManager2;
import com.xiaomi.jr.account.ServiceRequests;
import com.xiaomi.jr.ad.AdManager;
import com.xiaomi.jr.agreement.AgreementCallback;
import com.xiaomi.jr.agreement.AgreementManager;
import com.xiaomi.jr.alipay.Alipay;
import com.xiaomi.jr.app.AopSupportConfig;
import com.xiaomi.jr.app.AppCallbackRegistry;
import com.xiaomi.jr.app.AppCtaManager;
import com.xiaomi.jr.app.BaseEntryActivity;
import com.xiaomi.jr.app.MiFiDeeplinkConfig;
import com.xiaomi.jr.app.OaidProvider;
import com.xiaomi.jr.app.R;
import com.xiaomi.jr.app.accounts.ChildAccountInterceptor;
import com.xiaomi.jr.app.apkdist.ApkDistHelper;
import com.xiaomi.jr.app.creditauth.CreditAuthRepository;
import com.xiaomi.jr.app.doc.DocumentViewerActivity;
import com.xiaomi.jr.app.features.MiFiAppData;
import com.xiaomi.jr.app.features.MiFiAppSystem;
import com.xiaomi.jr.app.mipush.MiPushManager;
import com.xiaomi.jr.app.scan.ScanWhiteListManager;
import com.xiaomi.jr.app.screenshot.ScreenShotMonitor;
import com.xiaomi.jr.app.splash.SplashHost;
import com.xiaomi.jr.app.visitor.MiFiVisitorActivity;
import com.xiaomi.jr.app.wechatshare.ShareManager;
import com.xiaomi.jr.common.AppInfoHolder;
import com.xiaomi.jr.common.Environment;
import com.xiaomi.jr.common.FlagSettings;
import com.xiaomi.jr.common.activity.ActivityStateChecker;
import com.xiaomi.jr.common.lifecycle.ActivityLifecycleListener.LifecycleEvent;
import com.xiaomi.jr.common.lifecycle.LifecycleDispatcher;
import com.xiaomi.jr.common.utils.DeviceInfoUtils;
import com.xiaomi.jr.common.utils.DeviceUtils2;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.StringUtils;
import com.xiaomi.jr.deeplink.CustomDeeplinkProxyActivity;
import com.xiaomi.jr.deeplink.DeeplinkUtils;
import com.xiaomi.jr.facepp.LivenessDetector;
import com.xiaomi.jr.feature.data.FunctionConfig;
import com.xiaomi.jr.feature.finapplet.FinApplet;
import com.xiaomi.jr.feature.navigator.IntentUrlResolver;
import com.xiaomi.jr.feature.navigator.NavigatorHelper;
import com.xiaomi.jr.feature.navigator.PageListProvider;
import com.xiaomi.jr.feature.scan.Scan;
import com.xiaomi.jr.feature.share.Share;
import com.xiaomi.jr.feature.share.ShareController;
import com.xiaomi.jr.feature.video.Video;
import com.xiaomi.jr.feature.weixin.WeiXin;
import com.xiaomi.jr.genericverification.GenericVerificationAdapter;
import com.xiaomi.jr.guard.GuardActivity;
import com.xiaomi.jr.guard.GuardManager;
import com.xiaomi.jr.hybrid.HybridRegistry;
import com.xiaomi.jr.hybrid.UrlFeatureInterceptor;
import com.xiaomi.jr.qrcodescanner.ScannerManager;
import com.xiaomi.jr.reminder.ReminderTaskQueue;
import com.xiaomi.jr.scaffold.ActivityStack;
import com.xiaomi.jr.scaffold.SidebarConfig;
import com.xiaomi.jr.scaffold.account.AccountProvider;
import com.xiaomi.jr.scaffold.app.MiFiAppDelegate;
import com.xiaomi.jr.scaffold.cta.CtaPrefs;
import com.xiaomi.jr.scaffold.helpers.NativeBridge;
import com.xiaomi.jr.scaffold.helpers.UrlConstants;
import com.xiaomi.jr.sensorsdata.SensorsDataImpl;
import com.xiaomi.jr.sensorsdata.SensorsTracker;
import com.xiaomi.jr.ciphersuite.PassEncryptor;
import com.xiaomi.jr.personaldata.PersonalDataManager;
import com.xiaomi.jr.personaldata.PersonalDataUploader;
import com.xiaomi.jr.stats.EventTracker;
import com.xiaomi.jr.verification.ConfigVerifier;
import com.xiaomi.jr.verification.FaceVerifyWebPlugin;
import com.xiaomi.jr.verification.VerificationConfig;
import com.xiaomi.jr.web.WebManager;
import com.xiaomi.jr.web.utils.WebLinkUtils;
import com.xiaomi.jr.weixin.WXApiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class MiFiAppLifecycleImpl extends com.xiaomi.jr.scaffold.app.MiFiAppLifecycleImpl {
    private static final String TAG = "MiFiAppLifecycleImpl";
    /**
     * Set whenever enableSensorsDataIfCTAPassed is run from onCreate or doPostCTA; doPostCTA
     * checks it so the enabling is not repeated on this instance.
     */
    private boolean mSensorsStatEnabled;

    public MiFiAppLifecycleImpl(Application application) {
        super(application);
    }

    /**
     * Registers super properties on SensorsTracker, records the installation, turns collection on,
     * logs in each non-empty user id that ServiceRequests.observeUserId reports, and enables
     * network requests last; callers set mSensorsStatEnabled before calling it.
     */
    private void enableSensorsDataIfCTAPassed() {
        Map<String, String> superProperties = new HashMap<>();
        superProperties.put("package_name", getApplication().getPackageName());
        superProperties.put("download_channel", ApkDistHelper.getChannel(mApplication));
        superProperties.put("from", Environment.getEnvironment());
        String oaid = DeviceInfoUtils.getOaid(getApplication());
        // An empty or null OAID gives "N/A" for both the id and its type; otherwise the id is the
        // OAID itself and the type is "OAID".
        String type = TextUtils.isEmpty(oaid) ? "N/A" : "OAID";
        superProperties.put("device_id", TextUtils.isEmpty(oaid)?"N/A": oaid);
        superProperties.put("device_id_tpye", type);

        // The version name is added only when DeviceUtils2.isMiui() is true, while incremental is
        // always set from Build.VERSION.INCREMENTAL.
        if (DeviceUtils2.isMiui()) {
            superProperties.put("miuiVersionName", DeviceUtils2.getMiuiVersionName());
        }
        superProperties.put("incremental", Build.VERSION.INCREMENTAL);
        SensorsTracker.getInstance().registerSuperProperties2(superProperties);
        SensorsTracker.getInstance().trackInstallation2();
        SensorsTracker.getInstance().enableDataCollect();
        // Empty user ids are ignored, so login2 only ever receives a non-empty id.
        ServiceRequests.observeUserId(
                userId -> {
                    if (!TextUtils.isEmpty(userId)) {
                        SensorsTracker.getInstance().login2(userId);
                    }
                });
        SensorsTracker.getInstance().enableNetworkRequest2();
    }

    /**
     * Starts a dedicated HandlerThread and posts System.exit(0) to it with a 100 ms delay, so
     * unInit returns before the exit runs.
     */
    private void exitProcessGently() {
        HandlerThread exitThread = new HandlerThread("exitProcess");
        exitThread.start();
        new Handler(exitThread.getLooper()).postDelayed(() -> {
            System.exit(0);
            exitThread.quitSafely();
        }, 100);
    }

    /**
     * Tells SensorsDataImpl to skip these two view classes; initSensorsStat calls it after the
     * implementation is installed.
     */
    private void ignoreViewTypes() {
        SensorsDataImpl.ignoreViewType2(MiuiDigitFontTextView.class);
        SensorsDataImpl.ignoreViewType2(SafeImageButton.class);
    }

    /**
     * Sets the encryptor's public key, registers CreditAuthRepository as a personal-data source,
     * and uploads personal data only if an account is already logged in; a logged-out start
     * uploads nothing here.
     */
    private void initDataCollect() {
        PassEncryptor.setPublicKey(
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAu6rwwf6L4T9zsiXKnTd+TO9dfUX5KU9YWDu7OGW5b/9wzcqIui95PDncEArFNQC33ULlIbRrZu2g6VYkf3ztemFbCetOBhv7caZt/TtmUCi3Ll8oXFfjZ7fce53grkRRVD37tbfDsgH589lRlslA20kXiAxPeb+9jumOl5Wn+Ukimx16A1sA/gdj900+i2g/bfosg2JjgZnmpgCHXCFLr2cEU9x44pOnqpr1y+2liRQWWWrf7pb9HwjIyP/8YvaPxbWA8mpPhS1odtur9qYnm5JUmW53U7UuFNwwFyFTxWfQinAKNkhM8m6yeLST6e4hDqgCE81LkEDzzpqAYnEm6wIDAQAB");

        PersonalDataManager.register(new CreditAuthRepository(mApplication));

        if (AccountManager2.getInstance().isLoggedIn()) {
            PersonalDataUploader.getInstance(mApplication).upload();
        }
    }

    /**
     * Installs SensorsDataImpl as the tracker implementation and initializes it with a supplier of
     * common properties and FlagSettings.firstFlag; this only prepares the tracker, and collection
     * is turned on later by enableSensorsDataIfCTAPassed.
     */
    private void initSensorsStat() {
        SensorsTracker.setImpl(new SensorsDataImpl());
        SensorsTracker.getInstance().init(mApplication, () -> {
            // The supplier builds a fresh object on each call: is_login is always present, while
            // the id fields and use_system_account appear only when logged in, with the same user
            // id stored under two keys.
            JSONObject properties;
            try {
                boolean isLogin = AccountManager2.getInstance().isLoggedIn();
                properties = new JSONObject();
                properties.put("is_login", isLogin);
                if (isLogin) {
                    String userID = AccountManager2.getUserId();
                    String cUserID = AccountManager2.getCUserId();
                    boolean isSystem = AccountManager2.getInstance().isUseSystemAccount();
                    properties.put("xiaomi_user_id", userID);
                    properties.put("miid", userID);
                    properties.put("cuserid", cUserID);
                    properties.put("use_system_account", isSystem);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return properties;
        }, FlagSettings.firstFlag);

        ignoreViewTypes();
    }

    /**
     * Hands FinApplet the application plus the SDK key and both secrets from AopSupportConfig;
     * onCreate calls this as its last step.
     */
    private void setFinApplet() {
        FinApplet.setApplication(mApplication);
        FinApplet.setSdkKey(AopSupportConfig.FINAPPLET_SDK_KEY);
        FinApplet.setSdkSecret(AopSupportConfig.FINAPPLET_SDK_SECRET);
        FinApplet.setsSdkSecretV2(AopSupportConfig.FINAPPLET_SDK_SECRET_V2);
    }

    /**
     * Runs the steps that wait for CTA, after the base class's own post-CTA work.
     */
    @Override
    protected void doPostCTA() {
        super.doPostCTA();

        FunctionConfig.init(mApplication);
        // The AppInfoHolder provider is initialized only when DeviceUtils2.isMiui() is false, the
        // same case in which onCreate installed OaidProvider.
        if (!DeviceUtils2.isMiui()) {
            AppInfoHolder.getProvider().init(mApplication);
        }

        MiPushManager.initialize(mApplication);

        initDataCollect();

        // enable SensorsData
        if (!mSensorsStatEnabled) {
            // Skipped when onCreate already enabled collection because CtaPrefs reported CTA as
            // passed at startup.
            mSensorsStatEnabled = true;
            enableSensorsDataIfCTAPassed();
        }

        ScanWhiteListManager.getInstance().loadWhiteList(mApplication);

        AdManager.getInstance().setBaseSetting(MiFiAppDelegate.get());
        // WalletApp's post-CTA hook runs last, after the ad manager is given MiFiAppDelegate as
        // its base setting.
        WalletApp.get(mApplication).onPostCTA();
    }

    @Override
    public void onCreate() {
        // The boot event, the account holder and the Tsm feature-code preparse all happen before
        // super.onCreate, so they are already set when the base lifecycle starts.
        EventTracker.track("boot_to_splash_v2");
        AccountHolder.setAccount(AccountProvider.getAccount());
        TsmFeatureManager.getInstance().preparseFeatureCode(mApplication);
        super.onCreate();
        AppCallbackRegistry.registerHandlers();

        // OaidProvider is installed only when DeviceUtils2.isMiui() is false; doPostCTA
        // initializes it in that same case.
        if (!DeviceUtils2.isMiui()) {
            AppInfoHolder.setProvider(new OaidProvider());
        }
        WebLinkUtils.init(mApplication);

        // Filter result: a SplashHost that can skip its splash gives true exactly when no splash
        // ad is showing. Any other activity, including a SplashHost that cannot skip, gives true
        // only if it is a GuardActivity, BaseEntryActivity, AppEntryActivity or
        // CustomDeeplinkProxyActivity. Example: a skippable splash host with an ad on screen gives
        // false.
        GuardManager.getInstance()
                    .setActivityFilter(
                            activity -> {
                                if (activity instanceof SplashHost) {
                                    SplashHost splashHost = (SplashHost) activity;
                                    if (splashHost.canSkipSplash()) {
                                        return !splashHost.isSplashAdShowing();
                                    }
                                }
                                return activity instanceof GuardActivity
                                        || activity instanceof BaseEntryActivity
                                        || activity instanceof AppEntryActivity
                                        || activity instanceof CustomDeeplinkProxyActivity;
                            });
        // Registration is refreshed after the filter is set; the controller's clearCache calls the
        // same method after clearing guard preferences.
        GuardManager.getInstance().updateReceiverRegistration(mApplication);

        // Maps each feature name to the class that handles it in HybridRegistry; the fifteen names
        // registered here are all distinct.
        HybridRegistry.register("Data", MiFiAppData.class);
        HybridRegistry.register("System", MiFiAppSystem.class);
        HybridRegistry.register("Share", Share.class);
        HybridRegistry.register("WeiXin", WeiXin.class);
        HybridRegistry.register("Scan", Scan.class);
        HybridRegistry.register("Video", Video.class);
        HybridRegistry.register("MiPos", MiPos.class);
        HybridRegistry.register("Counter", Counter.class);
        HybridRegistry.register("UCashier", UCashier.class);
        HybridRegistry.register("Eid", Eid.class);
        HybridRegistry.register("Tsm", Tsm.class);
        HybridRegistry.register("Alipay", Alipay.class);
        HybridRegistry.register("FaceV2", FaceV2.class);
        HybridRegistry.register("OneClickBindCard", OneClickBindCard.class);
        HybridRegistry.register("FinApplet", FinApplet.class);

        // URLs accepted by the callback matcher are routed to the returnResult action of the
        // OneClickBindCard feature, with UrlResultParser as the parser for the matched URL.
        UrlFeatureInterceptor.addRule(
                new OneClickBindCard.CallbackUrlMatcher(),
                "OneClickBindCard",
                "returnResult",
                new OneClickBindCard.UrlResultParser());

        // The CTA activity filter runs on every create event, and ChildAccountInterceptor runs on
        // every resume event that LifecycleDispatcher dispatches.
        LifecycleDispatcher.getInstance()
                           .addListener(LifecycleEvent.CREATE, AppCtaManager.ACTIVITY_FILTER);
        LifecycleDispatcher.getInstance()
                           .addListener(LifecycleEvent.RESUME, ChildAccountInterceptor.INSTANCE);
        MiFiDeeplinkConfig.initialize(mApplication);
        // Share extras come from ShareManager.createShareExtras, and the share SDK's app id comes
        // from AopSupportConfig.
        ShareController.setBundleProvider(ShareManager::createShareExtras);
        ShareManager.registerWeixinShareCallback();
        WXApiHelper.setAppId(AopSupportConfig.WECHAT_APP_ID);

        // Navigation uses the two inner classes below: intent results are serialized to JSON, and
        // page names come from EntryManager.
        NavigatorHelper.install(new IntentResultConverter(), new EntryNameProvider());
        // Cancels the reminder identified by the app_name string resource on every start.
        ReminderTaskQueue.cancelReminder(mApplication.getResources()
                                                     .getString(R.string.app_name));

        WebManager.addUrlHandler(new FaceVerifyWebPlugin());
        // Downloads that NativeBridge.isDocument accepts for the URL and MIME type open in
        // DocumentViewerActivity; all others go to DeeplinkUtils.openExternalUrl.
        WebManager.setDownloadListener(
                (url, cookie, fileName, mimeType, contentLength) -> {
                    if (NativeBridge.isDocument(url, mimeType)) {
                        DocumentViewerActivity.start(mApplication, url, mimeType, fileName);
                    } else {
                        DeeplinkUtils.openExternalUrl(mApplication, url);
                    }
                });

        // The generic adapter is registered first, then LivenessDetector under 1 and a
        // ConfigVerifier on SidebarConfig.configKey under 9; only 1 is enabled in this method.
        VerificationConfig.register(new GenericVerificationAdapter());

        VerificationConfig.register(1,
                LivenessDetector.getInstance());

        VerificationConfig.register(9,
                 new ConfigVerifier(SidebarConfig.configKey));

        VerificationConfig.enable(1);

        ScannerManager.setUrlChecker(
                url -> {
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        return WebManager.isAllowedUrl(url);
                    } else {
                        return StringUtils.resolveScannedText(mApplication, url);
                    }
                });

        // The agreement manager receives the notice and agree URLs; disagreeing opens
        // MiFiVisitorActivity, and agreeing does nothing extra here.
        AgreementManager.getInstance().init(mApplication, MiFiAppDelegate.get(), UrlConstants.NOTICE_URL,
                UrlConstants.AGREE_URL, new AgreementCallback() {
                    @Override
                    public void onDisagree() {
                        Activity topActivity = ActivityStack.getInstance().getTopActivity();
                        // If the top activity is alive, it starts the visitor screen itself.
                        // Otherwise the application context is used, and that needs
                        // FLAG_ACTIVITY_NEW_TASK because it is not an activity.
                        if (ActivityStateChecker.isActivityAlive(topActivity)) {
                            topActivity.startActivity(new Intent(topActivity, MiFiVisitorActivity.class));
                        } else {
                            Intent intent = new Intent(mApplication, MiFiVisitorActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mApplication.startActivity(intent);
                        }
                    }

                    @Override
                    public void onAgree() {

                    }
                });

        // The tracker is set up on every start, but collection is turned on here only if CTA was
        // passed earlier; otherwise enabling waits for doPostCTA.
        initSensorsStat();
        if (CtaPrefs.getPassed()) {
            mSensorsStatEnabled = true;
            enableSensorsDataIfCTAPassed();
        }
        setFinApplet();
    }

    /**
     * Base teardown and the screenshot stop run first; exitProcessGently then schedules the
     * process exit.
     */
    @Override
    public void unInit() {
        super.unInit();
        ScreenShotMonitor.stopListening();

        exitProcessGently();
    }

    /**
     * Supplies NavigatorHelper with the ids that EntryManager reports as available for this
     * application.
     */
    private class EntryNameProvider implements PageListProvider {

        @Override
        public List<String> getPageNames() {
            return EntryManager.getInstance().getAvailableIds(getApplication());
        }
    }

    /**
     * Serializes an activity result's extras into a JSON string for NavigatorHelper; a null
     * intent, null extras or a JSONException all yield an empty string.
     */
    private class IntentResultConverter implements IntentUrlResolver {

        @Override
        public String resolve(Intent data) {
            if (data == null) {
                return "";
            }
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return "";
            }
            JSONObject object = new JSONObject();
            try {
                // A fragmentResult list contributes only its first entry's extras, which overwrite
                // same-named keys, and the list itself is removed so it is not serialized.
                if (bundle.containsKey("fragmentResult")) {
                    ArrayList<ResultInfo> parcelableArrayList =
                            bundle.getParcelableArrayList("fragmentResult");
                    if (parcelableArrayList != null && parcelableArrayList.size() > 0) {
                        // only the first result is merged
                        for (ResultInfo r : parcelableArrayList) {
                            bundle.putAll(r.extras);
                            break;
                        }
                    }
                    bundle.remove("fragmentResult");
                }

                // Integers and booleans become strings, strings holding a JSON object are nested
                // as objects, other strings stay strings, and values of any other type are left
                // out. Example: extras {code=0, ok=true, data="{\"a\":1}", msg="done"} give
                // {"code":"0","ok":"true","data":{"a":1},"msg":"done"}.
                for (String key : bundle.keySet()) {
                    Object resultObject = bundle.get(key);
                    if (resultObject instanceof Integer || resultObject instanceof Boolean) {
                        object.put(key, resultObject.toString());
                    } else if (resultObject instanceof String) {
                        try {
                            object.put(key, new JSONObject(resultObject.toString()));
                        } catch (Exception e) {
                            object.put(key, resultObject.toString());
                        }
                    }
                }
            } catch (JSONException e) {
                MifiLog.logError(TAG, "convert result failed : " + e.getMessage());
                return "";
            }
            return object.toString();
        }
    }
}
