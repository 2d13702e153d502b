/*
 * Builds the app's deeplink routing at startup: initialize fills DeeplinkConfig's exact-URL table,
 * its predicate-matched table and its legacy-URL rewrite table, then installs a URL translator, a
 * preprocessor for incoming URLs and a default route. Each route builder maps a URL to either an
 * ActivityTarget, which names an activity with an optional processor and extras, or a
 * CustomTarget, whose handler receives the caller and an Intent carrying the URL extras. The
 * Context passed to initialize is captured by some handlers and used later for string resources.
 * The two AroundBody methods are static logging bodies that the closure classes call.
 */
package com.xiaomi.jr.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryFactory;
import com.norlatix.common.entry.EntryManager;
import com.xiaomi.jr.account.AccountCallbacks;
import com.xiaomi.jr.account.AccountManager2;
import com.xiaomi.jr.account.LoginResultCallback;
import com.xiaomi.jr.app.apkdist.AppUrlConfig;
import com.xiaomi.jr.app.settings.SettingsActivity;
import com.xiaomi.jr.app.visitor.VisitorDescActivity;
import com.xiaomi.jr.base.FragmentHost;
import com.xiaomi.jr.common.FlagSettings;
import com.xiaomi.jr.common.HandlerRegistry;
import com.xiaomi.jr.common.activity.ActivityStateChecker;
import com.xiaomi.jr.common.utils.AppInfoUtils2;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.StringUtils;
import com.xiaomi.jr.common.utils.UrlConverter;
import com.xiaomi.jr.deeplink.CustomDeeplinkHandler;
import com.xiaomi.jr.deeplink.DeeplinkConfig;
import com.xiaomi.jr.deeplink.DeeplinkPolicy;
import com.xiaomi.jr.deeplink.DeeplinkUtils;
import com.xiaomi.jr.deeplink.Utils;
import com.xiaomi.jr.feature.weixin.WeiXinMiniProgramLauncher;
import com.xiaomi.jr.qrcodescanner.ScanPayHelper;
import com.xiaomi.jr.scaffold.LinkableActivity;
import com.xiaomi.jr.scaffold.ActivityStack;
import com.xiaomi.jr.scaffold.SidebarConfig;
import com.xiaomi.jr.scaffold.app.MiFiAppController;
import com.xiaomi.jr.scaffold.app.MiFiAppLifecycle;
import com.xiaomi.jr.scaffold.helpers.NativeBridge;
import com.xiaomi.jr.scaffold.helpers.UrlConstants;
import com.xiaomi.jr.scaffold.helpers.UrlChecks;
import com.xiaomi.jr.sensorsdata.SensorsTracker;
import com.xiaomi.jr.ui.activity.LoginActivityHelper;
import com.xiaomi.jr.web.WebManager;

import java.util.HashMap;
import java.util.Map;

public class MiFiDeeplinkConfig {

    /**
     * Scheme substituted by the deeplink processor: "http" when FlagSettings.firstFlag is set,
     * otherwise "https"; fixed once when the class initializes.
     */
    private static final String defaultScheme = FlagSettings.firstFlag ? "http" : "https";

    /**
     * Every key goes through UrlConverter.toNormalUrl, the same conversion
     * EnvUrlTranslator.toNormal exposes, so the table keys are in normal form.
     */
    private static void registerMainRoutes(final Context context) {
        Map<String, DeeplinkConfig.RouteBuilder> routes = new HashMap<>();

        // Given to the settings ActivityTarget as its processor; it only records a page view under
        // the localized settings title and the SettingsActivity canonical name.
        DeeplinkPolicy.TargetProcessor moreSettingsPostProcessor = (caller, url, target) -> {
            SensorsTracker.getInstance().trackPage(context.getString(R.string.more_settings), SettingsActivity.class.getCanonicalName());
        };

        routes.put(UrlConverter.toNormalUrl(UrlConstants.MORE_SETTINGS_URL), url -> new DeeplinkPolicy.ActivityTarget(SettingsActivity.class, moreSettingsPostProcessor, null, null));

        routes.put(UrlConverter.toNormalUrl(UrlConstants.VISITOR_MODEL_URL), url -> new DeeplinkPolicy.ActivityTarget(VisitorDescActivity.class, null, null, null));

        routes.put(UrlConverter.toNormalUrl(AppUrlConfig.PROFILE_URL), url -> new DeeplinkPolicy.ActivityTarget(MiFinanceActivity.class, null, null, null));

        // main entry
        DeeplinkPolicy.TargetProcessor launchMiFinancePostProcessor = (caller, url, target) -> {
            // Picks the first MiFinanceActivity found in the activity stack, if there is one.
            MiFinanceActivity miFinanceActivity = null;
            for (Activity activity : ActivityStack.getInstance().getActivities()) {
                if (activity instanceof MiFinanceActivity) {
                    miFinanceActivity = (MiFinanceActivity) activity;
                    break;
                }
            }

            // A running home activity that can skip its splash is finished and counts as present
            // for the flag choice below; one that cannot skip is treated as absent.
            if (miFinanceActivity != null && miFinanceActivity.canSkipSplash()) {
                miFinanceActivity.finish();
            } else {
                miFinanceActivity = null;
            }

            // reuse the running home activity (new task + clear top), otherwise start a fresh task (new task + clear task)
            target.extras.putInt("__mifi_intent_flags", miFinanceActivity != null ? 335544320 : 268468224);
        };
        routes.put(UrlConverter.toNormalUrl(UrlConstants.APP_HOME_URL), url -> new DeeplinkPolicy.ActivityTarget(MiFinanceActivity.class, launchMiFinancePostProcessor, null, null));

        // Does nothing when no account is logged in; otherwise passes the caller to
        // HandlerRegistry entry 112.
        CustomDeeplinkHandler.Handler mipassportProfileHandler = (caller, intent) -> {
            if (AccountManager2.getInstance().isLoggedIn()) {
                HandlerRegistry.invoke(112, new Object[] {caller});
            }
        };
        routes.put(UrlConverter.toNormalUrl(AppUrlConfig.PASSPORT_PROFILE_URL), url -> new DeeplinkPolicy.CustomTarget(mipassportProfileHandler, url, null));

        CustomDeeplinkHandler.Handler miniProgramHandler = (caller, intent) -> {

            // Example: a URL with userName=a&path=b&type=2 launches the mini program with type 2;
            // a missing type gives 0, while a non-numeric one makes Integer.parseInt throw
            // NumberFormatException.
            String rawUrl = intent.getStringExtra("url");
            String userName = StringUtils.getQueryParameter(rawUrl, "userName");
            String path = StringUtils.getQueryParameter(rawUrl, "path");
            String type = StringUtils.getQueryParameter(rawUrl, "type");
            int miniProgramType = type != null ? Integer.parseInt(type) : 0;
            WeiXinMiniProgramLauncher.launchMiniProgram(Utils.toContext(caller), userName, path, miniProgramType);
        };
        routes.put(UrlConverter.toNormalUrl(UrlConstants.MINI_PROGRAM_URL), url -> new DeeplinkPolicy.CustomTarget(miniProgramHandler, url, null));

        // Tries to open the coin center through an intent URI first; any exception from parsing or
        // starting it falls back to opening the web page under the localized mibi_center title.
        CustomDeeplinkHandler.Handler mibiCenterHandler = (caller, intent) -> {
                try {
                    String mibiCenterIntentUri = "intent:#Intent;action=com.xiaomi.action.VIEW_MILI_CENTER;package=com.xiaomi.payment;end";
                    DeeplinkUtils.startActivity(caller, Intent.parseUri(mibiCenterIntentUri, Intent.URI_INTENT_SCHEME));
                } catch (Exception e) {
                    DeeplinkUtils.openDeeplink(caller, context.getString(R.string.mibi_center), "https://m.coins-center.example/");
            }
        };
        routes.put(UrlConverter.toNormalUrl("https://m.coins-center.example/"), url -> new DeeplinkPolicy.CustomTarget(mibiCenterHandler, url, null));

        // An anonymous class rather than a lambda so it can keep reloginCallback between calls;
        // this one handler instance is shared by every target the login route builds.
        CustomDeeplinkHandler.Handler loginHandler = new CustomDeeplinkHandler.Handler() {
            // Non-null only while a login started by this handler is pending, so repeated requests
            // during that time reuse the same callback.
            private AccountCallbacks.LoginCallback reloginCallback;

            @Override
            public void handle(Object caller, Intent intent) {
                String url = intent.getStringExtra("url");

                // Three cases: _relogin=true while logged in restarts the app from a clean state;
                // not logged in starts a login; logged in without _relogin does nothing.
                if (StringUtils.getBooleanQueryParameter(url, "_relogin", false)
                        && AccountManager2.getInstance().isLoggedIn()) {
                    MiFiAppController.get().clearAndRestart();
                } else {
                    if (!AccountManager2.getInstance().isLoggedIn()) {
                        if (reloginCallback == null) {
                            reloginCallback = new LoginResultCallback() {
                                @Override
                                public void onLoginResult(boolean result) {
                                    // After a successful login, the first FragmentHost found in
                                    // the stack, if still alive, gets addFragment(null); a failed
                                    // login skips this.
                                    if (result) {
                                        Activity activity = ActivityStack.getInstance().findActivity(
                                                act -> act instanceof FragmentHost
                                        );
                                        if (ActivityStateChecker.isActivityAlive(activity)) {
                                            FragmentHost fragmentHost = (FragmentHost)activity;
                                            fragmentHost.addFragment(null);
                                        }
                                    }
                                    // Cleared on every result so the next login request builds a
                                    // fresh callback.
                                    reloginCallback = null;
                                }
                            };
                        }

                        // Logs in from the first activity that is not a BaseEntryActivity; the
                        // lambda ignores its own argument and uses this activity.
                        Activity activity = ActivityStack.getInstance().findActivity( act -> !(act instanceof BaseEntryActivity));
                        if (activity != null) {
                            LoginActivityHelper.runWithActivity(activity, act -> AccountManager2.getInstance().login(activity, reloginCallback), true);
                        } else {
                            // With no usable activity, opens the home URL from the application
                            // context with force_login set, leaving the login to that screen.
                            Bundle extras = new Bundle();
                            extras.putBoolean("force_login", true);
                            DeeplinkUtils.openDeeplink(MiFiAppLifecycle.get().getApplication(), null, UrlConstants.APP_HOME_URL, null, extras);
                        }
                    }
                }
            }
        };

        // One Bundle with pending=true is created here, and the same instance is handed to every
        // login target built below.
        Bundle loginExtras = new Bundle();
        loginExtras.putBoolean("pending", true);
        routes.put(UrlConverter.toNormalUrl(AppUrlConfig.LOGIN_URL), url -> new DeeplinkPolicy.CustomTarget(loginHandler, url, loginExtras));

        DeeplinkConfig.addSimpleRouteBuilders(routes);
    }

    /**
     * Registers the three route tables first, then installs the translator, the URL processor and
     * the fallback route; the context given here stays captured by handlers that run later.
     */
    public static void initialize(final Context context) {
        registerMainRoutes(context);
        registerPatternRoutes(context);
        registerDeprecatedRoutes();

        DeeplinkConfig.setUrlTranslator(new EnvUrlTranslator());
        DeeplinkConfig.setDeeplinkProcessor((caller, url) -> {
            if (TextUtils.equals(Uri.parse(url).getScheme(), SidebarConfig.selectedItemLabel)) {
                url = url.replaceFirst(SidebarConfig.selectedItemLabel, defaultScheme);
            }
            // Only URLs that UrlChecks.needsProcessing accepts go through StringUtils.processUrl;
            // all others pass through unchanged.
            return UrlChecks.needsProcessing(url) ? StringUtils.processUrl(url) : url;
        });

        // Any URL that no other route claims opens LinkableActivity with the URL and page_type 1,
        // using a new Bundle for each call.
        DeeplinkConfig.setDefaultRouteBuilder(url -> {
            Bundle extras = new Bundle();
            extras.putInt("page_type", 1);
            return new DeeplinkPolicy.ActivityTarget(LinkableActivity.class, null, url, extras);
        });
    }

    /**
     * Keys are predicates that receive a context and the URL; they are lambdas, so the HashMap
     * compares them by identity and gives no order among them.
     */
    private static void registerPatternRoutes(final Context context) {
        Map<DeeplinkPolicy.DeeplinkMatcher, DeeplinkConfig.RouteBuilder> routes = new HashMap<>();

        // Its target carries no URL of its own, so the handler reads url and fallback from the
        // intent it receives.
        CustomDeeplinkHandler.Handler externalHandler = (caller, intent) -> {
            String url = intent.getStringExtra("url");
            String fallback = intent.getStringExtra("fallback");
            DeeplinkUtils.openExternalUrl(caller, url, fallback);
        };
        routes.put((ctx, url) -> NativeBridge.isExternalUrl(url), url -> new DeeplinkPolicy.CustomTarget(externalHandler, null, null));

        // Unwraps the redirect link's url query parameter, copies the link's from parameter onto
        // it, and opens it only when WebManager.isAllowedUrl accepts it; otherwise a short toast
        // shows the rejected URL.
        CustomDeeplinkHandler.Handler redirectHandler = (caller, intent) -> {
            String rawUrl = intent.getStringExtra("url");
            String url = StringUtils.getQueryParameter(rawUrl, "url");
            String from = StringUtils.getQueryParameter(rawUrl, "from");
            url = StringUtils.appendQueryParameter(url, "from", from);
            if (WebManager.isAllowedUrl(url)) {
                DeeplinkUtils.openDeeplink(caller, intent.getStringExtra("title"), url);
            } else {
                com.xiaomi.jr.common.utils.Utils.showToast(Utils.toContext(caller), "Untrusted redirect url: " + url, Toast.LENGTH_SHORT);
            }
        };
        // The matcher converts the URL to its environment form before comparing it against the
        // APP_REDIRECT_URL prefix.
        routes.put((ctx, url) -> UrlConverter.toEnvUrl(url).startsWith(UrlConstants.APP_REDIRECT_URL),
                url -> new DeeplinkPolicy.CustomTarget(redirectHandler, null, null));

        // Registers the external and redirect matchers collected so far.
        DeeplinkConfig.addPatternRouteBuilders(routes);

        CustomDeeplinkHandler.Handler norlatixHandler = (caller, intent) -> {
            Context callerContext = Utils.toContext(caller);
            String url = intent.getStringExtra("url");
            Entry entry = EntryManager.resolveEntryInfo(callerContext, Uri.parse(url));
            // A URL that resolves to no entry is logged as a warning and nothing is opened.
            if (entry == null) {
                MifiLog.warn("failed to build norlatix entry data for " + url);
                return;
            }

            // A missing request code defaults to 0.
            int requestCode = intent.getIntExtra("__mifi_request_code", 0);
            Activity activity;
            // Only an Activity caller, or a Fragment caller that returns an activity, can enter
            // the entry; a Fragment with no activity ends in the error log below, as any other
            // caller type does.
            if (caller instanceof Activity) {
                activity = (Activity) caller;
            } else if (caller instanceof Fragment) {
                activity = ((Fragment) caller).getActivity();
            } else {
                activity = null;
            }
            if (activity != null) {
                EntryManager.getInstance().enterEntry(activity, entry, null, requestCode);
            } else {
                MifiLog.error("Not support caller type " + caller.getClass());
            }
        };
        routes.put((ctx, url) -> {
            // Matches only the two wallet hosts in normal form, and among those only URLs whose
            // resolved entry type is not WEB, which leaves web pages to other routes.
            if (((UrlConverter.toNormalUrl(url).startsWith("https://app.wallet.example")
                    || UrlConverter.toNormalUrl(url).startsWith("http://staging.app.wallet.example")))) {
                Entry.EntryType type = EntryFactory.resolveType(ctx, Uri.parse(url));
                return type != Entry.EntryType.WEB;
            }
            return false;
        }, url -> new DeeplinkPolicy.CustomTarget(norlatixHandler, url, null));

        // Scan-pay routing is registered only when supportsScanPay holds at initialization;
        // otherwise such URLs fall to other routes.
        if (AppInfoUtils2.supportsScanPay(context)) {
            CustomDeeplinkHandler.Handler sdpayHandler = new CustomDeeplinkHandler.Handler() {

                // Null until the first call, then holds the isScanPaySupported answer for the
                // handler's lifetime, so later changes in support are not seen.
                private Boolean cachedResult;

                @Override
                public void handle(Object caller, Intent intent) {
                    Context context = Utils.toContext(caller);
                    // A caller with no resolvable context is ignored.
                    if (context == null) return;

                    String url = intent.getStringExtra("url");

                    if (cachedResult == null) {
                        cachedResult = ScanPayHelper.isScanPaySupported(Utils.toContext(caller));
                    }
                    if (cachedResult) {
                        ScanPayHelper.startScanPay(context, url);
                    } else {
                        // Without scan-pay support the URL opens in LinkableActivity with
                        // page_type 1, as the default route does.
                        Intent commonIntent = new Intent(context, LinkableActivity.class);
                        commonIntent.putExtra("url", url);
                        commonIntent.putExtra("page_type", 1);
                        DeeplinkUtils.startActivity(caller, commonIntent);
                    }
                }
            };
            // Unlike the other matchers, this one tests the raw URL without converting it to
            // normal or environment form.
            routes.put((ctx, url) -> url.startsWith("https://trade.scan-service.example/"), url -> new DeeplinkPolicy.CustomTarget(sdpayHandler, null, null));
        }

        // Registers the map again after the norlatix matcher and, when supported, the scan-pay
        // matcher were added to it.
        DeeplinkConfig.addPatternRouteBuilders(routes);
    }

    // invoked through MessageLogClosureA
    static final void warnAroundBody(String message, String[] options, org.aspectj.lang.JoinPoint joinPoint) {
        // The join point is not used; message and options go straight to MifiLog.warn.
        MifiLog.warn(message, options);
    }

    private static void registerDeprecatedRoutes() {
        Map<String, String> routes = new HashMap<>();

        routes.put("mifi://home", UrlConstants.APP_HOME_URL);

        routes.put(UrlConstants.MY_BASE_URL, UrlConstants.APP_HOME_URL + "?id=mine");
        routes.put(UrlConstants.MOBILE_URL, UrlConstants.APP_HOME_URL + "?id=fund");
        routes.put(UrlConstants.LOAN_BASE_URL, UrlConstants.APP_HOME_URL + "?id=loan");
        routes.put(UrlConstants.INSURANCE_BASE_URL, UrlConstants.APP_HOME_URL + "?id=insurance");

        DeeplinkConfig.addDeprecatedDeeplinkTable(routes);
    }

    // invoked through MessageLogClosureB
    static final void errorAroundBody(String message, String[] options, org.aspectj.lang.JoinPoint joinPoint) {
        // As in warnAroundBody, the join point is ignored and the call goes to MifiLog.error.
        MifiLog.error(message, options);
    }

    /**
     * Both directions delegate to UrlConverter, so the deeplink library converts URLs the same way
     * the route tables and matchers in this class do.
     */
    static class EnvUrlTranslator implements DeeplinkConfig.UrlTranslator {
        @Override
        public String toEnv(String url) {
            return UrlConverter.toEnvUrl(url);
        }

        @Override
        public String toNormal(String url) {
            return UrlConverter.toNormalUrl(url);
        }
    }
}
