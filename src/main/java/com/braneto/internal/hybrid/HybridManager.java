/*
 * Bridges JavaScript in a WebView to native feature classes. Construction registers a JsInterface
 * on the view and applies a bundled XML config. invoke and lookup turn a feature name into a class
 * through HybridFeatureTable, allowing it only if the default or the page-supplied config declares
 * it and that config's permission manager accepts the current page URL. Depending on the mode a
 * feature reports, work runs inline or on a shared pool, and results reach the page as a
 * javascript: URL loaded on the UI thread. setPageContext must be called before invoke or lookup,
 * since requests and URL checks read it; lifecycle events are forwarded to registered listeners.
 */
package com.braneto.internal.hybrid;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.norlatix.hybrid.feature.HybridFeatureTable;
import com.norlatix.sdk.web.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import braneto.hybrid.Callback;
import braneto.hybrid.HybridFeature;
import braneto.hybrid.LifecycleListener;
import braneto.hybrid.NativeInterface;
import braneto.hybrid.PageContext;
import braneto.hybrid.Request;
import braneto.hybrid.Response;

public class HybridManager {
    public static final String TAG = "NorlatixWeb_hybridManager";

    /**
     * Static, so every instance shares this one pool for non-SYNC invocations; it creates threads
     * on demand.
     */
    private static ExecutorService sPool = Executors.newCachedThreadPool();

    private Activity mActivity;

    private android.webkit.WebView mView;

    private NativeInterface mNativeInterface;

    /**
     * Copy-on-write, so each dispatch loop iterates a snapshot and a listener may add or remove
     * listeners during a callback; adding the same listener twice keeps one entry.
     */
    private Set<LifecycleListener> mListeners = new CopyOnWriteArraySet<LifecycleListener>();

    private PageContext mPageContext;

    /**
     * Config in effect now; config(String) replaces it once a page-supplied config passes the
     * expiry and signature check, and mPM is rebuilt from it.
     */
    private Config mConfig;

    private HybridPermissionManager mPM;

    /**
     * The default config and its permission manager are kept apart, so features granted by the
     * bundled config stay available after a page installs its own config.
     */
    private Config mDefaultConfig;

    private HybridPermissionManager mDefaultPM;

    public HybridManager(Activity activity, WebView view) {
        mActivity = activity;
        mView = view;
        mView.addJavascriptInterface(new JsInterface(this), JsInterface.INTERFACE_NAME);

        mNativeInterface = new NativeInterface(this);

        // The bundled config is applied without validation, which leaves mPM built from it;
        // copying it into mDefaultPM keeps it when later config calls replace mPM.
        mDefaultConfig = this.loadDefaultConfig(R.xml.norlatix_sdk_hybrid_config);
        this.config(mDefaultConfig, false);
        mDefaultPM = mPM;
    }

    /**
     * Wraps the response text as a single-quoted JS string argument. Backslashes are doubled
     * before quotes are escaped; in the other order the backslash added before each quote would
     * itself be doubled. Example: text a'b with callback cb gives cb('a\'b');. A null or empty
     * callback gives an empty string.
     */
    private String buildCallbackJavascript(Response response, String jsCallback) {
        String jsResponse = null;
        if (jsCallback != null && !jsCallback.isEmpty()) {
            // double escape the response string
            jsResponse = response.toString();
            jsResponse = jsResponse.replace("\\", "\\\\");
            jsResponse = jsResponse.replace("'", "\\'");
            return jsCallback + "('" + jsResponse + "');";
        } else {
            // if missing js_callback, ignore it.
            return "";
        }
    }

    /**
     * A name must both map to a class in the table and pass isValid; every failure, reflective
     * ones included, becomes a HybridException with code 204. Each call builds a new instance
     * through the no-arg constructor.
     */
    private HybridFeature createFeature(String name) throws HybridException {
        String clsName = HybridFeatureTable.getInstance().getFeatureClassName(name);
        if (TextUtils.isEmpty(clsName)) {
            throw new HybridException(204,
                    "feature not found: " + name);
        }

        if (!isValid(name)) {
            throw new HybridException(204,
                    "feature not found: " + name);
        }

        try {
            return (HybridFeature) Class.forName(clsName).newInstance();
        } catch (ClassNotFoundException e) {
            throw new HybridException(204,
                    "feature class not fount: " + clsName);
        } catch (IllegalAccessException e) {
            throw new HybridException(204,
                    "feature cannot be accessed: " + clsName);
        } catch (InstantiationException e) {
            throw new HybridException(204,
                    "feature cannot be instantiated: " + clsName);
        }
    }

    private Request createRequest(String action, String rawParams) {
        Request request = new Request();
        request.setAction(action);
        request.setRawParams(rawParams);
        request.setPageContext(mPageContext);
        request.setView(mView);
        request.setNativeInterface(mNativeInterface);
        return request;
    }

    /**
     * Passes if either config declares the feature and that same config's permission manager
     * accepts the page URL. A feature declared only in one config is never approved by the other
     * config's permissions. Needs mPageContext to be set.
     */
    private boolean isValid(String name) {
        return (mDefaultConfig.getFeature(name) != null && mDefaultPM.isValid(mPageContext.getUrl())) ||
                (mConfig.getFeature(name) != null && mPM.isValid(mPageContext.getUrl()));
    }

    /**
     * resId 0 selects XmlConfigParser.create, any other value that resource. A parse failure is
     * rethrown unchecked, so construction fails instead of leaving the default config null.
     */
    private Config loadDefaultConfig(int resId) {
        Config config = null;
        try {
            ConfigParser parser = (resId == 0) ? XmlConfigParser.create(mActivity) : XmlConfigParser.createFromResId(mActivity, resId);
            config = parser.parse(null);
        } catch (HybridException e) {
            throw new RuntimeException("cannot load config: " + e.getMessage());
        }
        return config;
    }

    /**
     * add lifecycle listener
     *
     * @param listener the listener
     */
    public void addLifecycleListener(LifecycleListener listener) {
        mListeners.add(listener);
    }

    public void callback(Response response, PageContext pageContext, String jsCallback) {
        // Responses for any page context other than the current one are dropped, so work started
        // before setPageContext changed it never reaches the new page. The script is posted to the
        // UI thread because WebView must be driven from there.
        if (pageContext.equals(mPageContext)) {
            mActivity.runOnUiThread(new JsInvocation(response, jsCallback));
        }
    }

    /**
     * A parse failure returns a code-201 response string instead of throwing; otherwise returns
     * the result of the validated apply.
     */
    public String config(String rawConfig) {
        try {
            Config config = JsonConfigParser.createFromString(rawConfig).parse(null);
            return config(config, true);
        } catch (HybridException e) {
            return new Response(201, e.getMessage()).toString();
        }
    }

    private String config(Config config, boolean validate) {
        // An expired config or a bad signature returns code 202 and leaves mConfig and mPM
        // unchanged; on success both are replaced and code 0 is returned.
        if (validate) {
            SecurityManager securityCheck = new SecurityManager(config, mActivity.getApplicationContext());
            if (securityCheck.isExpired() || !securityCheck.isValidSignature()) {
                return new Response(202).toString();
            }
        }

        mConfig = config;
        mPM = new HybridPermissionManager(mConfig);

        return new Response(0).toString();
    }

    public Activity getActivity() {
        return mActivity;
    }

    public PageContext getPageContext() {
        return mPageContext;
    }

    /**
     * A failed lookup is both returned and sent to the JS callback. SYNC: code 1 goes to the
     * callback and the feature's own response is returned. ASYNC: runs on the pool and returns
     * code 2, and AsyncInvocation delivers the result. Any other mode, null included: the request
     * gets a Callback for the feature to report through, runs on the pool, and returns code 3.
     */
    String invoke(String name, String action, String rawParams, String jsCallback) {
        HybridFeature feature;
        Request request = createRequest(action, rawParams);

        try {
            feature = createFeature(name);
        } catch (HybridException e) {
            Log.e(TAG, "lookupFeature failed", e);
            callback(e.getResponse(), mPageContext, jsCallback);
            return e.getResponse().toString();
        }

        HybridFeature.Mode mode = feature.getInvocationMode(request);
        if (mode == HybridFeature.Mode.SYNC) {
            callback(new Response(1), request.getPageContext(), jsCallback);
            return feature.invoke(request).toString();
        } else if (mode == HybridFeature.Mode.ASYNC) {
            sPool.execute(new AsyncInvocation(feature, request, jsCallback));
            return new Response(2).toString();
        } else {
            request.setCallback(new Callback(this, mPageContext, jsCallback));
            sPool.execute(new AsyncInvocation(feature, request, jsCallback));
            return new Response(3).toString();
        }
    }

    /**
     * Checks availability without invoking: a resolution failure returns its response, a null mode
     * for the action gives code 205, otherwise code 0. The probe request has null params.
     */
    String lookup(String name, String action) {
        HybridFeature feature;
        try {
            feature = createFeature(name);
        } catch (HybridException e) {
            return e.getResponse().toString();
        }

        HybridFeature.Mode mode = feature.getInvocationMode(createRequest(action, null));
        if (mode == null) {
            return new Response(205,
                    "action not supported: " + action).toString();
        } else {
            return new Response(0).toString();
        }
    }

    /**
     * Dispatch onActivityResult to listeners.
     *
     * @param requestCode the requestCode param of
     *                    {@link Activity#onActivityResult(int, int, Intent)}
     * @param resultCode  the resultCode param of
     *                    {@link Activity#onActivityResult(int, int, Intent)}
     * @param data        the intent param of
     *                    {@link Activity#onActivityResult(int, int, Intent)}
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (LifecycleListener listener : mListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Dispatch onDestroy to listeners.
     */
    public void onDestroy() {
        for (LifecycleListener listener : mListeners) {
            listener.onDestroy();
        }
    }

    /**
     * Dispatch onPageChange to listeners.
     */
    public void onPageChange() {
        for (LifecycleListener listener : mListeners) {
            listener.onPageChange();
        }
    }

    /**
     * Dispatch onPause to listeners.
     */
    public void onPause() {
        for (LifecycleListener listener : mListeners) {
            listener.onPause();
        }
    }

    /**
     * Dispatch onRequestPermissionsResult to listeners.
     *
     * @param requestCode  The request code of the permission request
     * @param permissions  The requested permissions
     * @param grantResults The grant results for the corresponding permissions
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (LifecycleListener listener : mListeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Dispatch onResume to listeners.
     */
    public void onResume() {
        for (LifecycleListener listener : mListeners) {
            listener.onResume();
        }
    }

    /**
     * Dispatch onStart to listeners.
     */
    public void onStart() {
        for (LifecycleListener listener : mListeners) {
            listener.onStart();
        }
    }

    /**
     * Dispatch onStop to listeners.
     */
    public void onStop() {
        for (LifecycleListener listener : mListeners) {
            listener.onStop();
        }
    }

    /**
     * remove lifecycle listener
     *
     * @param listener the listener
     */
    public void removeLifecycleListener(LifecycleListener listener) {
        mListeners.remove(listener);
    }

    public void setPageContext(PageContext pageContext) {
        mPageContext = pageContext;
    }

    private class AsyncInvocation implements Runnable {
        private HybridFeature mFeature;

        private Request mRequest;

        private String mJsCallback;

        public AsyncInvocation(HybridFeature feature, Request request, String jsCallback) {
            mFeature = feature;
            mRequest = request;
            mJsCallback = jsCallback;
        }

        @Override
        public void run() {
            Response response = mFeature.invoke(mRequest);
            // The mode is queried again after invoke; only ASYNC results are delivered here, while
            // other modes report through the Callback set on the request.
            if (mFeature.getInvocationMode(mRequest) == HybridFeature.Mode.ASYNC) {
                callback(response, mRequest.getPageContext(), mJsCallback);
            }
        }
    }

    private class JsInvocation implements Runnable {
        private Response mResponse;

        private String mJsCallback;

        public JsInvocation(Response response, String jsCallback) {
            mResponse = response;
            mJsCallback = jsCallback;
        }

        @Override
        public void run() {
            String javascript = buildCallbackJavascript(mResponse, mJsCallback);
            // With an empty callback this loads just "javascript:".
            String js = "javascript:" + javascript;
            mView.loadUrl(js);
            SensorsDataAutoTrackHelper.loadUrl2(mView, js);
        }
    }
}
