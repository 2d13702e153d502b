/*
 * Resolves entry ids through an EntryRegistry into EntryProvider objects, caches them, and
 * launches three kinds of entry: local providers, web URLs opened as deeplinks, and external apps
 * described by intent URIs. A public launch wraps its Activity, Fragment or Context in a
 * ResultLauncher, records an entry_enter event, and then hands off to enterLocal, openWebEntry or
 * enterApp. Launches from an Entry object go through dispatchEntry, which picks the path from the
 * entry's type. App launches fall back to the entry's web URL and then to a market page.
 * resolveEntryInfo turns accepted deeplink URIs into Entry objects after rewriting them to one
 * host.
 */
package com.norlatix.common.entry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.norlatix.common.data.BaseConfig;
import com.norlatix.common.data.track.EventBuilder;
import com.norlatix.common.data.track.EventTracker;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.BundleUtils;
import com.norlatix.common.util.MarketUtils;
import com.norlatix.common.util.UrlUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.core.internal.entry.EntryRegistry;
import com.xiaomi.jr.deeplink.DeeplinkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import registry.entry.meta.EntryMeta;

/**
 * 入口管理器
 */
public class EntryManager {

    private static final String TAG = "EntryManager";

    /**
     * Eagerly created singleton, so every caller shares one provider cache.
     */
    private static final EntryManager INSTANCE = new EntryManager();

    /**
     * Shared placeholder returned when an id has no usable registry class; it is never put in the
     * cache, so such ids are looked up in the registry again on each call.
     */
    private static EntryProvider EMPTY_ENTRY = new EmptyEntry();

    private final EntryRegistry registry;

    /**
     * Providers already instantiated, keyed by registry id; every read and write happens inside
     * synchronized (entries) in getEntry.
     */
    private final Map<String, EntryProvider> entries;

    private EntryManager() {
        registry = EntryRegistry.getInstance();
        entries = new HashMap<>();
    }

    public static EntryManager getInstance() {
        return INSTANCE;
    }

    public String getAvailableIdsString(Context context) {
        ArrayList<String> ids = getAvailableIds(context);
        // Joins with commas, e.g. providers reporting ids "a" and "b" give "a,b"; no available ids
        // give an empty string.
        return ids == null || ids.isEmpty() ? "" : TextUtils.join(",", ids);
    }

    public boolean isEnabled(String id) {
        EntryMeta value = registry.getEntryMeta(id);
        // An id unknown to the registry counts as not enabled.
        return value != null && value.isEnabled();
    }

    public boolean isBlocked(String id) {
        EntryMeta entry = registry.getEntryMeta(id);
        // Unlike isEnabled, an id unknown to the registry counts as blocked.
        return entry == null || entry.isBlocked();
    }

    /**
     * Returns the cached provider, instantiates and caches a new one, returns EMPTY_ENTRY when the
     * registry has no meta, no class name or no instance, or returns null when instantiation
     * throws. Only successful instances are cached, so a failed load is retried on the next call.
     */
    public EntryProvider getEntry(String id) {
        synchronized (entries) {
            if (entries.containsKey(id)) {
                return entries.get(id);
            }

            EntryMeta registryEntry = registry.getEntryMeta(id);
            if (registryEntry != null && registryEntry.getClassName() != null) {
                try {
                    EntryProvider provider = registry.newInstance(registryEntry.getClassName(),
                            EntryProvider.class);
                    if (provider != null) {
                        entries.put(id, provider);
                    } else {
                        return EMPTY_ENTRY;
                    }
                } catch (Exception e) {
                    Log.d(TAG, "load entry failed", e);
                    return null;
                }
            } else {
                return EMPTY_ENTRY;
            }
            return entries.get(id);
        }
    }

    /**
     * A null from getEntry is skipped here. Ids come from entry.getId(), which need not equal the
     * registry id.
     */
    public ArrayList<String> getAvailableIds(Context appContext) {
        Set<String> ids = registry.getEntryIds();
        ArrayList<String> availableIds = new ArrayList<>();
        for (String id : ids) {
            // Has a side effect: each registry id's provider is instantiated and cached here.
            EntryProvider entry = getEntry(id);
            if (entry != null && entry.available(appContext)) {
                availableIds.add(entry.getId());
            }
        }
        return availableIds;
    }

    public boolean enterEntry(Activity activity, Entry entry, Bundle bundle, int resultCode) {
        // The Entry overloads leave event tracking to dispatchEntry, which reports after merging
        // the entry's extra data; resultCode is used as the launch request code.
        return activity != null &&
                dispatchEntry(new ActivityLauncher(activity), entry, bundle, resultCode);
    }

    public boolean enterEntry(Fragment fragment, Entry entry, Bundle bundle, int resultCode) {
        return fragment != null &&
                dispatchEntry(new FragmentLauncher(fragment), entry, bundle, resultCode);
    }

    public boolean enterEntry(Context context, Entry entry, Bundle bundle, int resultCode) {
        // A Context launch ignores the request code, so no result comes back.
        return context != null &&
                dispatchEntry(new ContextLauncher(context), entry, bundle, resultCode);
    }

    /**
     * 发起Entry入口
     *
     * @param entryId     入口ID
     * @param activity    activity
     * @param entryUrl    入口URL，可能为null
     * @param bundle      传递的数据
     * @param requestCode 标识码
     * @return true 入口发起成功，false 发起失败
     */
    public boolean enterEntry(String entryId, Activity activity, String entryUrl, Bundle bundle,
                              int requestCode) {
        if (activity == null) {
            WalletLogger.debug(TAG, "activity is null");
            return false;
        }
        // The event is recorded before the URL is checked, so it is tracked even when openWebEntry
        // returns false for an empty URL. It sees the caller's "from" value, or "wallet", not the
        // "webEntry" default that openWebEntry adds later.
        reportEntryEnter(entryId, bundle);
        return openWebEntry(new ActivityLauncher(activity), entryId, entryUrl, bundle, requestCode);
    }

    public boolean enterEntry(String entryId, Fragment fragment, String entryUrl, Bundle bundle,
                              int requestCode) {
        if (fragment == null) {
            return false;
        }
        reportEntryEnter(entryId, bundle);
        return openWebEntry(new FragmentLauncher(fragment), entryId, entryUrl, bundle, requestCode);
    }

    public boolean enterEntry(String entryId, Context context, String entryUrl, Bundle bundle) {
        if (context == null) {
            return false;
        }
        reportEntryEnter(entryId, bundle);
        // -1 is passed because ContextLauncher starts the activity without a request code.
        return openWebEntry(new ContextLauncher(context), entryId, entryUrl, bundle, -1);
    }

    public boolean isEntryAvailable(Context appContext, String entryId) {
        EntryProvider currentEntry = getEntry(entryId);
        // The EMPTY_ENTRY placeholder always reports unavailable, so unknown ids give false here
        // as well.
        return currentEntry != null && currentEntry.available(appContext);
    }

    public boolean enterEntry(String entryId, Activity activity, Bundle bundle, int requestCode) {
        if (activity == null) {
            return false;
        }
        reportEntryEnter(entryId, bundle);
        // No URL is passed, so the provider only receives a "url" that the caller already put in
        // the bundle.
        return enterLocal(new ActivityLauncher(activity), entryId, null, bundle, requestCode);
    }

    public boolean enterEntry(String entryId, Fragment fragment, Bundle bundle, int requestCode) {
        if (fragment == null) {
            return false;
        }
        reportEntryEnter(entryId, bundle);
        return enterLocal(new FragmentLauncher(fragment), entryId, null, bundle, requestCode);
    }

    public boolean enterEntry(String entryId, Context context, Bundle bundle) {
        if (context == null) {
            return false;
        }
        reportEntryEnter(entryId, bundle);
        return enterLocal(new ContextLauncher(context), entryId, null, bundle, -1);
    }

    // The same launches under the names the screens call them by.

    public boolean enter(String entryId, Activity activity, Bundle bundle, int requestCode) {
        return enterEntry(entryId, activity, bundle, requestCode);
    }

    public boolean enter(Fragment fragment, Entry entry, Bundle bundle, int requestCode) {
        return enterEntry(fragment, entry, bundle, requestCode);
    }

    public boolean enterFromFragment(Fragment fragment, Entry entry, Bundle bundle, int requestCode) {
        return enterEntry(fragment, entry, bundle, requestCode);
    }

    public boolean enterFromActivity(Activity activity, Entry entry, Bundle bundle, int requestCode) {
        return enterEntry(activity, entry, bundle, requestCode);
    }

    public boolean enterForResult(String entryId, Fragment fragment, Bundle bundle, int requestCode) {
        return enterEntry(entryId, fragment, bundle, requestCode);
    }

    public boolean startEntry(String entryId, Fragment fragment, Bundle bundle, int requestCode) {
        return enterEntry(entryId, fragment, bundle, requestCode);
    }

    public boolean startEntry(String entryId, Fragment fragment, String entryUrl, Bundle bundle, int requestCode) {
        return enterEntry(entryId, fragment, entryUrl, bundle, requestCode);
    }

    public boolean startEntry(String entryId, Activity activity, String entryUrl, Bundle bundle, int requestCode) {
        return enterEntry(entryId, activity, entryUrl, bundle, requestCode);
    }

    public boolean enterWithUrl(String entryId, Fragment fragment, String entryUrl, Bundle bundle, int requestCode) {
        return enterEntry(entryId, fragment, entryUrl, bundle, requestCode);
    }

    public boolean enterUrl(String entryId, Activity activity, String entryUrl, Bundle bundle, int requestCode) {
        return enterEntry(entryId, activity, entryUrl, bundle, requestCode);
    }

    /**
     * Returns the same list as getAvailableIds, typed as List.
     */
    public java.util.List<String> getEntryIds(Context appContext) {
        return getAvailableIds(appContext);
    }

    public boolean enterApp(String entryId, Context context, String intentUri, String packageName,
                            Bundle bundle) {
        if (context == null) {
            return false;
        }
        reportEntryEnter(entryId, bundle);
        // The entry URL is null here, so when the intent cannot be started the only fallback is
        // the market page for the package.
        return enterApp(new ContextLauncher(context), entryId, intentUri, packageName, null, bundle,
                -1);
    }

    public boolean enterApp(String entryId, Fragment fragment, String intentUri, String packageName,
                            Bundle bundle, int requestCode) {
        if (fragment == null) {
            return false;
        }
        reportEntryEnter(entryId, bundle);
        return enterApp(new FragmentLauncher(fragment), entryId, intentUri, packageName, null,
                bundle, requestCode);
    }

    public boolean enterApp(String entryId, Activity activity, String intentUri, String packageName,
                            Bundle bundle, int requestCode) {
        if (activity == null) {
            return false;
        }
        reportEntryEnter(entryId, bundle);
        return enterApp(new ActivityLauncher(activity), entryId, intentUri, packageName, null,
                bundle, requestCode);
    }

    /**
     * Merges the bundle into the intent, may pin it to packageName, and launches it only if the
     * package manager resolves a default activity for it; with no match it returns false without
     * launching.
     */
    private boolean startIntent(EntryProvider.ResultLauncher launcher, Intent intent,
                                String packageName, Bundle bundle, int requestCode) {
        if (launcher == null) {
            WalletLogger.debug(TAG, "contextEnterInterface is null");
            return false;
        }
        if (intent == null) {
            WalletLogger.debug(TAG, "intent is null");
            return false;
        }

        if (bundle != null) {
            intent.putExtras(bundle);
        }

        // The package is set only when a package name is given and the intent either has no
        // package or has no selector.
        if (!TextUtils.isEmpty(packageName)
                && (TextUtils.isEmpty(intent.getPackage()) || intent.getSelector() == null)) {
            intent.setPackage(packageName);
        }

        // Uses the launcher's context. For a Fragment this is the host activity, so a fragment
        // that is not attached reaches this call with a null context; the resulting exception is
        // caught by enterApp.
        ResolveInfo resolveInfo = launcher.getContext().getPackageManager().resolveActivity(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            launcher.startActivityForResult(intent, requestCode);
            WalletLogger.debug(TAG, "enter called success");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Appends the bundle to the URL as parameters and opens the result as a deeplink. It returns
     * true once a non-empty URL is handed to DeeplinkUtils, whatever the deeplink itself does.
     */
    private boolean openWebEntry(EntryProvider.ResultLauncher launcher, String entryId,
                                 String entryUrl, Bundle bundle, int requestCode) {
        if (launcher == null) {
            return false;
        }
        if (TextUtils.isEmpty(entryUrl)) {
            Log.e(TAG, "webApp failed, url is null");
            return false;
        }

        if (bundle == null) {
            // A null bundle is replaced so that the "from" default can always be written.
            bundle = new Bundle();
        }
        // A caller's own "from" is kept; the key is written into the caller's bundle object, which
        // the caller then sees.
        if (!bundle.containsKey("from")) {
            bundle.putString("from", "webEntry");
        }

        String appendedUrl = UrlUtils.appendBundleParams(entryUrl, bundle);

        // The entry id and request code travel separately from the URL, under the keys "id" and
        // "__mifi_request_code".
        Bundle params = new Bundle();
        params.putString("id", entryId);
        params.putInt("__mifi_request_code", requestCode);
        DeeplinkUtils.openDeeplink(launcher.getContext(), null, appendedUrl, null, params);
        return true;
    }

    /**
     * 发起App入口
     *
     * @param launcher    launcher
     * @param entryId     入口ID
     * @param intentUri   intent字符串
     * @param packageName 目标应用包名
     * @param entryUrl    入口URL，可能为null
     * @param bundle      数据
     * @param requestCode 标识码
     * @return true 入口发起成功，false，发起失败
     */
    private boolean enterApp(EntryProvider.ResultLauncher launcher, String entryId, String intentUri,
                             String packageName, String entryUrl, Bundle bundle, int requestCode) {
        if (launcher == null) {
            return false;
        }
        if (TextUtils.isEmpty(intentUri)) {
            Log.e(TAG, "enterApp failed intentUri is null");
            return false;
        }

        try {
            // Any exception from parsing or launching ends in the catch below with false, and no
            // fallback is tried.
            Intent intent = AppUtils.parseIntentUri(intentUri);
            // fall back to the package from the intent string
            if (TextUtils.isEmpty(packageName) && intent != null) {
                // Example: an intent string naming package p with no packageName argument uses p
                // both to pin the intent and for the market fallback.
                packageName = intent.getPackage();
            }
            if (startIntent(launcher, intent, packageName, bundle, requestCode)) {
                return true;
            }
            // The order is fixed: the app intent first, then the web URL, then the market page.
            if (!TextUtils.isEmpty(entryUrl)) {
                return openWebEntry(launcher, entryId, entryUrl, bundle, requestCode);
            }
            // Reached only when the intent did not start and no URL is set; the result depends
            // entirely on MarketUtils.
            return MarketUtils.openMarketDetails(launcher, packageName, requestCode);
        } catch (Exception e) {
            Log.e(TAG, "innerEnterApp failed", e);
            return false;
        }
    }

    private boolean enterLocal(EntryProvider.ResultLauncher launcher, String entryId,
                               String entryUrl, Bundle extra, int requestCode) {
        if (launcher == null) {
            return false;
        }
        // An empty id fails before the registry is consulted.
        if (TextUtils.isEmpty(entryId)) {
            return false;
        }

        try {
            if (extra == null) {
                extra = new Bundle();
            }
            EntryProvider local = getEntry(entryId);
            if (local.available(launcher.getContext())) {
                // A "url" already in the extras wins over entryUrl, which is copied in only when
                // the extras have none.
                if (TextUtils.isEmpty(extra.getString("url")) && !TextUtils.isEmpty(entryUrl)) {
                    extra.putString("url", entryUrl);
                }
                // The provider receives the launcher itself, so it chooses how to start its screen
                // and which request code to use.
                local.enterForResult(launcher, extra, requestCode);
                return true;
            } else {
                WalletLogger.debug(TAG, "local entry unavailable : " + entryId);
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "enter failed for id: " + entryId, e);
            return false;
        }
    }

    /**
     * Accepts only the three scheme and host pairs below (&& binds tighter than ||); any other URI
     * gives null. The uri argument must be non-null.
     */
    public static Entry resolveEntryInfo(Context context, Uri uri) {
        if (TextUtils.equals(uri.getScheme(), "norlatix")
                && TextUtils.equals(uri.getHost(), "walletapp")
                || TextUtils.equals(uri.getScheme(), "https")
                && TextUtils.equals(uri.getHost(), "app.wallet.example")
                || TextUtils.equals(uri.getScheme(), "http")
                && TextUtils.equals(uri.getHost(), "staging.app.wallet.example")) {
            return EntryFactory.fromUri(context, normalizeUri(uri));
        }
        return null;
    }

    private static Uri normalizeUri(Uri uri) {
        // The URI is re-parsed from its string before being rebuilt.
        Uri copyUri = Uri.parse(uri.toString());
        Uri normalizedUri = null;
        if (TextUtils.equals(copyUri.getScheme(), "norlatix")
                && TextUtils.equals(copyUri.getHost(), "walletapp")
                || TextUtils.equals(copyUri.getScheme(), "https")
                && TextUtils.equals(copyUri.getHost(), "app.wallet.example")) {
            normalizedUri = copyUri.buildUpon()
                    .scheme("https")
                    .authority("app.wallet.example")
                    .build();
        }

        if (BaseConfig.STAGING) {
            if (normalizedUri == null) {
                // Outside the first block this branch gets only staging http URIs, which come out
                // unchanged. Outside staging such a URI leaves normalizedUri null, and null is
                // what EntryFactory.fromUri receives.
                normalizedUri = copyUri.buildUpon()
                        .scheme("http")
                        .authority("staging.app.wallet.example")
                        .build();
            } else {
                normalizedUri = Uri.parse(
                        normalizedUri.toString().replaceFirst("https://app.wallet.example",
                                "http://staging.app.wallet.example"));
            }
        }

        return normalizedUri;
    }

    private void reportEntryEnter(String entryId, Bundle bundle) {
        String ref = "wallet";
        String from = "wallet";
        if (bundle != null) {
            // A missing bundle or key falls back to "wallet"; the "miref" value is reported as
            // entry_ref.
            ref = bundle.getString("miref", "wallet");
            from = bundle.getString("from", "wallet");
        }
        EventTracker.track(EventBuilder.create()
                .name("entry_enter")
                .put("entry_id", entryId)
                .put("entry_ref", ref)
                .put("from", from));
    }

    private boolean dispatchEntry(EntryProvider.ResultLauncher launcher, Entry entry, Bundle bundle,
                                  int resultCode) {
        if (entry == null) {
            return false;
        }
        // Builds a fresh bundle, so the caller's bundle is not changed by the merge or by later
        // defaults.
        Bundle fullExtra = new Bundle();
        if (bundle != null) {
            fullExtra.putAll(bundle);
        }

        Bundle jsonBundle = BundleUtils.fromJson(entry.mExtraData);
        if (jsonBundle != null) {
            // Added after the caller's bundle, so a key present in both takes the value from the
            // entry's JSON extra data, e.g. from=a in the bundle and from=b in the JSON give
            // from=b.
            fullExtra.putAll(jsonBundle);
        }

        // Tracked before the launch, so the event is recorded even when the launch fails.
        reportEntryEnter(entry.mId, fullExtra);
        boolean isEnted = false;
        // Only the URL and app paths read mUrl; an LOCAL entry passes it to enterLocal only as a
        // default "url" extra.
        switch (entry.mType) {
            case LOCAL:
                isEnted = enterLocal(launcher, entry.mId, entry.mUrl, fullExtra, resultCode);
                break;
            case WEB:
                isEnted = openWebEntry(launcher, entry.mId, entry.mUrl, fullExtra, resultCode);
                break;
            case APP:
                isEnted =
                        enterApp(launcher, entry.mId, entry.mIntentUri, entry.mPackageName,
                                entry.mUrl,
                                fullExtra, resultCode);
                break;
        }
        // A type that matches no case leaves the result false.
        return isEnted;
    }

    private static class ActivityLauncher implements EntryProvider.ResultLauncher {

        private Activity activity;

        public ActivityLauncher(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            activity.startActivityForResult(intent, requestCode);
        }

        @Override
        public Context getContext() {
            return activity;
        }
    }

    private static class FragmentLauncher implements EntryProvider.ResultLauncher {

        private Fragment fragment;

        public FragmentLauncher(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            fragment.startActivityForResult(intent, requestCode);
        }

        @Override
        public Context getContext() {
            // Returns the fragment's host activity, which is null while the fragment is not
            // attached.
            return fragment.getActivity();
        }
    }

    private static class ContextLauncher implements EntryProvider.ResultLauncher {

        private Context context;

        public ContextLauncher(Context context) {
            this.context = context;
        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            // Needed because a non-Activity context can only start an activity in a new task; the
            // flag is added to the caller's intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The request code is dropped, so no result is ever delivered for Context launches.
            context.startActivity(intent);
        }

        @Override
        public Context getContext() {
            return context;
        }
    }

    // empty entry do nothing
    public static class EmptyEntry implements EntryProvider {

        @Override
        public String getId() {
            return null;
        }

        @Override
        public boolean available(Context appContext) {
            return false;
        }

        @Override
        public void enterForResult(ResultLauncher launcher, Bundle bundle, int resultCode) {
        }
    }
}
