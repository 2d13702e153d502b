/*
 * Drives the splash screen. On the first window focus it shows the consent dialog until consent is
 * recorded. It then either replays an intercepted intent or shows an ad image (the loaded ad or a
 * bundled default) and closes after a timed delay, a skip tap or an ad tap. Timing runs through
 * one Handler whose messages flip adShown and call markAdFinished, which feeds tryCloseSplash; the
 * closing flag lets it close at most once. Closing opens the tapped ad's target, if any, and asks
 * the host to finish; while paused, the close waits in pendingAction for onResume.
 */
package com.xiaomi.jr.app.splash;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.miui.supportlite.app.AlertDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;
import com.xiaomi.jr.ad.AdItem;
import com.xiaomi.jr.ad.AdManager;
import com.xiaomi.jr.agreement.AgreementDialogs;
import com.xiaomi.jr.agreement.AgreementManager;
import com.xiaomi.jr.app.MiFinanceActivity;
import com.xiaomi.jr.app.AppCtaManager;
import com.xiaomi.jr.app.R;
import com.xiaomi.jr.app.apkdist.AppUrlConfig;
import com.xiaomi.jr.common.Environment;
import com.xiaomi.jr.common.activity.ActivityStateChecker;
import com.xiaomi.jr.common.utils.Utils;
import com.xiaomi.jr.common.utils.ThreadUtils;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.ImageUrlBuilder;
import com.xiaomi.jr.common.utils.NetworkUtils;
import com.xiaomi.jr.common.utils.DeviceUtils2;
import com.xiaomi.jr.deeplink.DeeplinkUtils;
import com.xiaomi.jr.dialog.DialogManager;
import com.xiaomi.jr.guard.GuardManager;
import com.xiaomi.jr.scaffold.LaunchTimer;
import com.xiaomi.jr.scaffold.PermissionRationale;
import com.xiaomi.jr.scaffold.app.MiFiAppController;
import com.xiaomi.jr.scaffold.app.MiFiAppLifecycle;
import com.xiaomi.jr.scaffold.cta.CtaDialog;
import com.xiaomi.jr.scaffold.cta.CtaPrefs;
import com.xiaomi.jr.scaffold.helpers.NativeBridge;
import com.xiaomi.jr.sensorsdata.SensorsTracker;
import com.xiaomi.jr.stats.EventTracker;
import com.norlatix.fingerprint.common.FingerprintUtils;
import com.norlatix.wallet.extension.fingerprint.FingerprintProviders;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;

import rx.Observable;
import rx.schedulers.Schedulers;

public class SplashFragment extends Fragment {
    private static final String TAG = "Splash";

    /**
     * The callback runs on the looper of the thread that creates the fragment. MSG_SHOW_AD_TIMEOUT
     * ends the ad, MSG_SHOW_AD records the ad as shown and tries the cached screenshot preview,
     * and MSG_SHOW_SKIP reveals the skip view.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_SHOW_AD_TIMEOUT:
                    adShown = false;
                    markAdFinished();
                    break;
                case MSG_SHOW_AD:
                    adShown = true;
                    GuardManager.getInstance().onActivityResumed(getActivity());
                    showScreenshotPreview();
                    break;
                case MSG_SHOW_SKIP:
                    adShown = false;
                    rootView.findViewById(R.id.skip).setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private static final int MSG_SHOW_AD_TIMEOUT = 1;
    private static final int MSG_SHOW_AD = 2;
    private static final int MSG_SHOW_SKIP = 4;
    /**
     * Both values are milliseconds, since they are passed straight to sendEmptyMessageDelayed.
     */
    private static final int LOAD_DELAY = 800;
    private static final int DEFAULT_DURATION = 2500;

    private View rootView;
    private AlertDialog privacyDialog;
    private AdItem splashAd;

    /**
     * adTimedOut and adPending gate tryCloseSplash, which closes only when adTimedOut is true and
     * adPending is false; showAd sets adPending, and markAdFinished clears it and sets adTimedOut.
     */
    private boolean adTimedOut;
    private boolean adPending = false;
    private boolean adShown = false;
    private boolean windowFlagApplied;
    /**
     * Mirrors onResume and onPause, and decides in close whether to finish now or defer.
     */
    private boolean resumed;
    private boolean adClicked;
    /**
     * A deferred openTargetAndFinish, run and cleared in onResume.
     */
    private Runnable pendingAction;
    /**
     * targetUrl and adClicked are set by onAdClicked and read when closing; closing makes
     * tryCloseSplash act once.
     */
    private String targetUrl;
    private boolean closing;

    public SplashFragment() {
        targetUrl = null;
        adClicked = false;
        closing = false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The launch timer is marked before anything else; the ad load starts here so that
        // splashAd may already be set when prepareAd checks it.
        LaunchTimer.markFirstFrame();
        super.onCreate(savedInstanceState);
        loadSplashAd();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_splash, container, false);
        return rootView;
    }

    public boolean isAdShown() {
        return adShown;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All three message kinds are dropped, so no delayed timeout, show or skip message reaches
        // this fragment after destruction.
        handler.removeMessages(MSG_SHOW_AD_TIMEOUT);
        handler.removeMessages(MSG_SHOW_AD);
        handler.removeMessages(MSG_SHOW_SKIP);
        splashAd = null;
        LaunchTimer.markReady();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are released with the view; showPrivacyDialog builds a new dialog when
        // needed.
        rootView = null;
        privacyDialog = null;
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        resumed = false;
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        resumed = true;
        // A close deferred while paused runs on the next resume, but not while AgreementDialogs
        // reports a dialog showing; in that case it stays pending for a later resume.
        if (pendingAction != null && !AgreementDialogs.dialogShowing) {
            pendingAction.run();
            pendingAction = null;
        }
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * The host calls this on window focus changes. The first focus gain posts the bar flag and the
     * consent dialog once; windowFlagApplied is set right away, so repeated focus events before
     * the post runs add nothing.
     */
    public void onFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            if (!windowFlagApplied) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exists only from API 21, hence the
                        // check; the activity is checked again because it may have died before the
                        // post ran.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Activity activity = getActivity();
                            if (ActivityStateChecker.isActivityAlive(activity)) {
                                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            }
                        }
                        showPrivacyDialog();
                    }
                });
                windowFlagApplied = true;
            }
        } else if (DialogManager.isShowing("child_account_hint")) {
            // the child account dialog is shown, use default picture
            showDefaultAd();
        }
    }

    /**
     * Without recorded consent, this builds and shows the consent dialog: agree runs onCtaPassed
     * and submits the agreement, refuse exits the app. With consent it goes straight to
     * onCtaPassed and fetches the agreement. It returns early if the activity is gone.
     */
    protected void showPrivacyDialog() {
        final FragmentActivity activity = getActivity();
        if (!ActivityStateChecker.isActivityAlive(activity)) {
            return;
        }

        if (!CtaPrefs.getPassed()) {
            // Before consent, on devices with fingerprint hardware, removeFingerprintKey runs its
            // background status check.
            if (DeviceUtils2.isFingerprintCapable() && FingerprintUtils.isHardwareDetected(getContext())) {
                removeFingerprintKey();
            }
            // A dialog that is already visible is not rebuilt, so repeated calls show only one.
            if (privacyDialog != null && privacyDialog.isVisible()) {
                return;
            }

            privacyDialog = CtaDialog.buildCtaDialog(activity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SensorsTracker.get().trackEvent("$AppClick", buildTrackParams("同意", /*det_element_position*/"1"));
                    onCtaPassed();
                    AgreementManager.getInstance().submitAgreement();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MiFiAppController.get().exit();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            CtaDialog.showCtaDialog(activity, privacyDialog);
        } else {
            onCtaPassed();
            AgreementManager.getInstance().fetchAgreement();
        }
    }

    /**
     * Only hosts that implement SplashHost are told; any other activity is ignored.
     */
    protected void notifyHostSplashDone() {
        if (getActivity() instanceof SplashHost) {
            ((SplashHost) getActivity()).onSplashDone();
        }
    }

    /**
     * Replays the intent held in AppCtaManager.lastIntent and clears it so it cannot be replayed
     * twice, then finishes the splash activity; without such an intent the app exits.
     */
    private void handleInterceptIntent() {
        final Activity activity = getActivity();
        if (!ActivityStateChecker.isActivityAlive(activity)) {
            return;
        }
        Intent lastIntent = AppCtaManager.lastIntent;
        if (lastIntent != null) {
            DeeplinkUtils.startActivity(activity, lastIntent);
            AppCtaManager.lastIntent = null;
            activity.finish();
        } else {
            MifiLog.e("Original intent is null, maybe under attack");
            MiFiAppController.get().exit();
        }
    }

    /**
     * Reads rootView, so it is valid only while the view exists.
     */
    private boolean isSkipVisible() {
        return rootView.findViewById(R.id.skip).getVisibility() == View.VISIBLE;
    }

    /**
     * Posts the post-consent work: the lifecycle notice, the host notice, the "from" property, and
     * then either the intercepted intent or the normal ad launch, chosen by the by_cta_intercept
     * extra. The lifecycle and host calls run even if the activity has died; the rest does not.
     */
    private void onCtaPassed() {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                MiFiAppLifecycle.get().onPostCTA();
                notifyHostSplashDone();

                final Activity activity = getActivity();
                if (!ActivityStateChecker.isActivityAlive(activity)) {
                    return;
                }
                Intent intent = activity.getIntent();
                trackFrom(Environment.getEnvironment());
                if (intent.getBooleanExtra("by_cta_intercept", false)) {
                    handleInterceptIntent();
                } else {
                    reportSplashLaunch();
                }
            }
        });
    }

    /**
     * Foldables, tablets and a no_ad_mifi extra on the host intent force the default image.
     * Otherwise the loaded splashAd is used, and its priority reset, when it is set and the
     * network is up; if not, the default shows. When the load has not delivered yet, splashAd is
     * still null and the default is chosen.
     */
    public void prepareAd() {
        final Activity activity = getActivity();
        if (!ActivityStateChecker.isActivityAlive(activity)) {
            return;
        }
        final Context context = activity.getApplicationContext();
        final Intent intent = activity.getIntent();
        // && binds tighter than ||, so the extra is read only when the intent is non-null.
        if (Utils.hasFoldableScreen() || DeviceUtils2.isTablet ||
                intent != null && intent.getBooleanExtra("no_ad_mifi", false)) {
            showDefaultAd();
        } else {
            if (splashAd != null && NetworkUtils.isNetworkConnected(context)) {
                showAd(splashAd, /* cached = */ true);
                AdManager.getInstance().resetAdPriority(context, splashAd.getId());
            } else {
                showDefaultAd();
            }
        }
    }

    private void loadSplashAd() {
        // The callback stores whatever item the manager delivers; prepareAd reads it later.
        AdManager.getInstance().loadAdsInBackground(getActivity(), item -> splashAd = item);
    }

    private void removeFingerprintKey() {
        // Reads the fingerprint status on the io scheduler, waits 1000 ms, and reads it once more
        // only if the first result was non-zero; the final value or the error is only logged.
        Observable.create((Observable.OnSubscribe<Integer>) subscriber -> {
            int r = FingerprintProviders.getFingerprintStatus(getContext());
            MifiLog.d("first remove r: " + r);
            subscriber.onNext(r);
            subscriber.onCompleted();
        })
                .delay(1000L, TimeUnit.MILLISECONDS)
                .map(r -> {
                    if (r == 0) {
                        return r;
                    } else {
                        r = FingerprintProviders.getFingerprintStatus(getContext());
                        MifiLog.d("retry remove r: " + r);
                        return r;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(r -> MifiLog.d("remove finger key result: " + r),
                        t -> MifiLog.d("remove finger key failed", t));
    }

    /**
     * The bundled image has zero duration, so the ready callback in showAd uses DEFAULT_DURATION
     * (2500 ms). Because cached is true, the skip view appears after LOAD_DELAY (800 ms).
     */
    private void showDefaultAd() {
        AdItem localAd = new AdItem();
        localAd.mImage = "mifi.resource://image/splash_intro";
        localAd.mDuration = 0L;
        showAd(localAd, /* cached = */ true);
    }

    /**
     * Marks the ad pending, prepares tracking for the skip view, loads the image with Glide and
     * schedules the close. Both Glide callbacks queue MSG_SHOW_AD_TIMEOUT, and with cached they
     * also queue the skip view. Returns at once if the activity is gone.
     */
    public void showAd(@NonNull AdItem ad, boolean cached) {
        if (!ActivityStateChecker.isActivityAlive(getActivity())) {
            return;
        }
        adPending = true;
        final Map<String, String> stat;
        // The stat map is copied so the element_type added below does not change the ad's own map;
        // the AppExpose event still reports the original stat. Without stat, N/A placeholders fill
        // the three keys.
        if (ad.getStat() != null) {
            stat = new HashMap<>(ad.getStat());
        } else {
            stat = null;
        }
        final Map<String, String> trackParams = stat != null ? stat : new HashMap<String, String>();
        if (stat == null) {
            trackParams.put("screen_area", "N/A");
            trackParams.put("element_position", "N/A");
            trackParams.put("element_id", "N/A");
        }
        trackParams.put("element_type", getContext().getString(R.string.splash_skip));

        Context context = getContext();
        ImageView splashView = rootView.findViewById(R.id.splash_image);
        String imageUrl = ImageUrlBuilder.resize(ad.mImage, Utils.getScreenWidth(context));
        // The Lottie animation starts loading now, but the buttons are bound only once the image
        // is ready.
        loadLottieButton(ad);
        // When cached is true, Glide's disk cache is turned off; otherwise everything is disk
        // cached. The memory cache is always skipped, and images decode as RGB_565.
        Glide.with(this)
                .load(imageUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                     Target<Drawable> target, boolean isFirstResource) {
                        if (cached) {
                            // On failure no button is bound and DEFAULT_DURATION applies; for a
                            // cached ad the skip view appears at 800 ms and the close comes at
                            // 2500 ms.
                            handler.sendEmptyMessageDelayed(MSG_SHOW_SKIP, LOAD_DELAY);
                        }
                        handler.sendEmptyMessageDelayed(MSG_SHOW_AD_TIMEOUT, DEFAULT_DURATION);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                     DataSource dataSource, boolean isFirstResource) {
                        if (cached) {
                            handler.sendEmptyMessageDelayed(MSG_SHOW_SKIP, LOAD_DELAY);
                        }
                        bindButton(ad);
                        // For example, mDuration 3000 on a device where Utils.getTotalMem() is at
                        // most 3*1024*1024 becomes 5000 ms. Zero or a negative value falls back to
                        // 2500 ms.
                        if (ad.mDuration > 0) {
                            long duration = ad.mDuration;
                            if (Utils.getTotalMem() <= 3 * 1024 * 1024) {
                                duration += 2000;
                            }
                            handler.sendEmptyMessageDelayed(MSG_SHOW_AD_TIMEOUT, duration);
                        } else {
                            handler.sendEmptyMessageDelayed(MSG_SHOW_AD_TIMEOUT, DEFAULT_DURATION);
                        }
                        return false;
                    }
                })
                .apply(RequestOptions.formatOf(DecodeFormat.PREFER_RGB_565)
                        .diskCacheStrategy(cached ? DiskCacheStrategy.NONE : DiskCacheStrategy.ALL).skipMemoryCache(true))
                .into(splashView);

        View skip = rootView.findViewById(R.id.skip);
        // Skip ends the ad at once through markAdFinished, which also cancels the queued timeout.
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markAdFinished();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        SensorsTracker.get().setViewProperties(skip, trackParams);
        SensorsTracker.get().trackEvent("AppExpose", ad.getStat());
    }

    /**
     * The tap target is recorded before markAdFinished, so close sees targetUrl and adClicked set
     * to true.
     */
    private void onAdClicked(@NonNull AdItem ad, String url) {
        adClicked = true;
        targetUrl = url;
        markAdFinished();
        SensorsTracker.get().trackEvent("$AppClick", ad.getStat());
    }

    /**
     * One click listener goes on the Lottie button when the button image is a .zip, otherwise on
     * the text button when text is set; with neither, both views keep their layout state. A tap
     * calls onAdClicked unless the url is empty or a web url while the skip view is hidden; the
     * click is tracked either way.
     */
    private void bindButton(AdItem ad) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ad.mUrl;
                if ((TextUtils.isEmpty(url) || NativeBridge.isWebUrl(url)) && !isSkipVisible()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                } else {
                    onAdClicked(ad, url);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            }
        };
        LottieAnimationView lottieButton = rootView.findViewById(R.id.splash_lottie_button);
        TextView button = rootView.findViewById(R.id.splash_button);
        if (!TextUtils.isEmpty(ad.getBtnImage()) && ad.getBtnImage().endsWith(".zip")) {
            lottieButton.playAnimation();
            lottieButton.setVisibility(View.VISIBLE);
            lottieButton.setOnClickListener(clickListener);
            button.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(ad.getBtnText())) {
            button.setText(ad.getBtnText());
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(clickListener);
            lottieButton.setVisibility(View.GONE);
        }
    }


    /**
     * Only starts the Lottie load from the button image url. Failures are logged, and visibility
     * is left to bindButton.
     */
    private void loadLottieButton(AdItem ad) {
        String lottieUrl = ad.getBtnImage();
        if (!TextUtils.isEmpty(lottieUrl)) {
            LottieAnimationView lottieButton = rootView.findViewById(R.id.splash_lottie_button);
            lottieButton.setAnimationFromUrl(ImageUrlBuilder.resize(lottieUrl, 0));
            lottieButton.setFailureListener(throwable -> {
                MifiLog.e("splash lottie button load failed.");
                throwable.printStackTrace();
            });
        }
    }

    /**
     * Shows the ad first. Then, except on foldables and tablets, it asks AdManager to update ads
     * from the splash API url. The splash event is tracked on a background thread.
     */
    private void reportSplashLaunch() {
        prepareAd();
        if (!Utils.hasFoldableScreen() && !DeviceUtils2.isTablet) {
            AdManager.getInstance().updateAds(getActivity().getApplicationContext(), AppUrlConfig.SPLASH_SCREEN_API_URL);
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                EventTracker.trackEvent(getActivity(), getString(R.string.stat_category_splash),
                        "SplashFragment");
            }
        });
    }

    /**
     * Closes at most once, since closing blocks repeats. Its caller markAdFinished sets adPending
     * to false and adTimedOut to true first, so the check passes whenever a close has not started.
     */
    private void tryCloseSplash() {
        if (closing) {
            return;
        }

        if (!adPending && adTimedOut) {
            handler.removeMessages(MSG_SHOW_AD_TIMEOUT);

            closing = true;
            handler.removeMessages(MSG_SHOW_SKIP);
            close();
        }
    }

    private void markAdFinished() {
        adPending = false;

        handler.removeMessages(MSG_SHOW_AD_TIMEOUT);
        adTimedOut = true;
        tryCloseSplash();
    }

    /**
     * Opens the target now if resumed, otherwise stores the work in pendingAction for onResume.
     * Clearing pendingAction after the direct run drops any older deferred close.
     */
    private void close() {
        if (resumed) {
            openTargetAndFinish();
            pendingAction = null;
        } else {
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    openTargetAndFinish();
                }
            };
        }
    }

    /**
     * Web urls open in MiFinanceActivity with the no_ad_mifi extra; other urls go through openUrl
     * after normalizing. An empty targetUrl, as after a skip or timeout, opens nothing. The host
     * then finishes and is told whether the ad was tapped.
     */
    private void openTargetAndFinish() {
        if (!TextUtils.isEmpty(targetUrl)) {
            if (NativeBridge.isWebUrl(targetUrl)) {
                Intent deeplinkIntent = new Intent(getActivity(), MiFinanceActivity.class);
                deeplinkIntent.putExtra("url", targetUrl);
                deeplinkIntent.putExtra("no_ad_mifi", true);
                startActivity(deeplinkIntent);
            } else {
                openUrl(NativeBridge.normalizeUrl(targetUrl, false));
            }
        }
        finishActivity(adClicked);
    }

    /**
     * Runs on MSG_SHOW_AD when online. The cache file name comes from the ad view's size; a
     * 1080x1920 view gives screenshotCache/index1080_1920.jpg. If that file exists, the preview
     * layout shows it in place of the ad view.
     */
    private void showScreenshotPreview() {
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            return;
        }
        final View contentScreenshotRGB565 = rootView.findViewById(R.id.ad);
        String fileName =
                "index" + contentScreenshotRGB565.getWidth() + "_" +
                        contentScreenshotRGB565.getHeight() + ".jpg";
        File file = new File(getContext().getCacheDir() + "/screenshotCache/", fileName);
        if (file.exists()) {
            ImageView previewView = rootView.findViewById(R.id.preview_view);
            previewView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            rootView.findViewById(R.id.ad).setVisibility(View.GONE);
            rootView.findViewById(R.id.preview_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Intent urls start the parsed intent. Other urls open only when NativeBridge resolves them to
     * a non-empty value, either externally or as a deeplink; unresolved urls do nothing.
     */
    private void openUrl(String url) {
        if (NativeBridge.isIntentUrl(url)) {
            DeeplinkUtils.startActivity(this, NativeBridge.parseIntent(url));
        } else if (!TextUtils.isEmpty(NativeBridge.resolveUrl(getActivity(), url))) {
            if (NativeBridge.isExternalUrl(url)) {
                DeeplinkUtils.openExternalUrl(this, url);
            } else {
                DeeplinkUtils.openDeeplink(this, null, url, null, null);
            }
        }
    }

    /**
     * Registers "from" as a super property so that later tracked events carry it; a null or empty
     * environment registers nothing.
     */
    private void trackFrom(String environment) {
        if (!TextUtils.isEmpty(environment)) {
            Map<String, String> map = new HashMap<>();
            map.put("from", environment);
            SensorsTracker.get().registerSuperProperties(map);
        }
    }

    /**
     * Shows the permission rationale, then lets a SplashHost finish; nothing happens if the
     * activity is dead.
     */
    private void finishActivity(boolean openHomePage) {
        final FragmentActivity activity = getActivity();
        if (ActivityStateChecker.isActivityAlive(activity)) {
            PermissionRationale.showRationale(activity, null);
            if (activity instanceof SplashHost) {
                ((SplashHost) activity).finishSplash(openHomePage);
            }
        }
    }

    /**
     * Click properties for the consent dialog buttons; the caller passes the element id and
     * position.
     */
    private static Map<String, String> buildTrackParams(String detElementId, String detElementPos) {
        Map<String, String> map = new HashMap<>();
        map.put("screen_title", "CTA弹窗");
        map.put("screen_area", "privacy_popup");
        map.put("element_id", detElementId);
        map.put("element_position", detElementPos);
        return map;
    }

    // Bodies of the woven MifiLog calls, run through the aspect closures.
    static final void logFragmentDebug(SplashFragment fragment, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.e(message, options);
    }

    /**
     * Same as logFragmentDebug without the fragment, and reached through LottieFailureLogClosure.
     * Both log at error level and ignore the join point.
     */
    static final void logDebug(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.e(message, options);
    }

    /**
     * The trace, detail and plain trace variants log at debug level; the fragment and the join
     * point are ignored.
     */
    static final void logFragmentTrace(SplashFragment fragment, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void logFragmentDetail(SplashFragment fragment, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void logTrace(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    /**
     * Passes the throwable to MifiLog.d along with the options.
     */
    static final void logTraceWithError(String message, Throwable error, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, error, options);
    }

}
