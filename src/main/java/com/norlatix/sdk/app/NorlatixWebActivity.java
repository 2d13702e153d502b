/*
 * Hosts a web page in a WebView on top of the hybrid activity base: it loads the URL passed in the
 * launching intent and sends a result intent back to the caller. onCreate wires the views, the
 * action bar, the WebView clients and the hybrid bridge in that order, then loads the URL, or
 * finishes with code 7 when the URL is missing. A small LoginState machine decides when the
 * progress overlay shows and hides. Page start and finish callbacks and in-page login requests
 * move it along, and the account provider's auth-token callback loads the URL it returns. Page
 * script reports its outcome through setResult(String), and file choosers and camera requests
 * first pass through permission prompts.
 */
package com.norlatix.sdk.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlatix.sdk.INorlatixAccountProvider;
import com.norlatix.sdk.component.ImmersionListPopupWindow;
import com.norlatix.sdk.util.StatusBarUtils;
import com.norlatix.sdk.common.utils.Utils;
import com.norlatix.sdk.util.WBH5FaceVerifySDK;
import com.norlatix.sdk.web.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import braneto.hybrid.PageContext;

import org.json.JSONException;
import org.json.JSONObject;

public class NorlatixWebActivity extends NorlatixHybridActivity {
    private static final String TAG = "NorlatixWeb_HybridActivity";
    /**
     * Assigned in initView; nearly every method below dereferences it, so they all depend on
     * onCreate having run initView first.
     */
    WebView mWebView;
    private ImmersionListPopupWindow mMenuView;
    private ImageView mActionMoreView;
    private TextView mTitleView;
    /**
     * Starts in LOAD_ING so the first page start shows the progress overlay and the first page
     * finish hides it.
     */
    private LoginState mLoginState = LoginState.LOAD_ING;
    private LinearLayout mProgressContainer;
    /**
     * Filled by setupMenu and cleared by removeMenu; the click handlers index the list captured in
     * setupMenu, not this copy.
     */
    private List<MenuData> mMenuList = new ArrayList<>();
    private NorlatixWebActivity.OptionsItemClickListener mOptionsItemClickListener;
    private ImageSelector mImageSelector;
    /**
     * onActivityResult sends results with this request code to mImageSelector and every other code
     * to the face-verify helper.
     */
    public static final int REQUEST_CODE_SELECT_IMAGE = 100000;
    private static final String[] LIVE_MODE_PERMS = new String[]{"android.permission.CAMERA"};
    /**
     * Used for ordinary file choosing; face pages use RECORD_MODE_PERMS instead, which adds audio
     * and drops write access.
     */
    private static final String[] IMAGE_SELECTOR_PERMS =
            new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE"};
    private static final String[] RECORD_MODE_PERMS =
            new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                    "android.permission.READ_EXTERNAL_STORAGE"};
    /**
     * Guards requestPerms against overlapping requests; it is set just before requestPermissions
     * and cleared right after it returns.
     */
    private boolean mHasCurrentPermissionsRequest;
    private static final String NORLATIX_SDK_VERSION = "3.1.7";
    /**
     * Milliseconds to wait after a login page finishes before hiding the progress overlay.
     */
    private static final int SHOW_WEBVIEW_DELAY = 500;
    /**
     * Completes the in-page login: the value under KEY_AUTHTOKEN is treated as a URL and loaded in
     * the WebView. Any exception from getResult or the load, such as a cancelled request, is
     * logged and the page stays as it is.
     */
    private final AccountManagerCallback<Bundle> mAuthTokenCallBack = new AccountManagerCallback<Bundle>() {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            try {
                Bundle result = future.getResult();
                String stsUrl = result.getString(AccountManager.KEY_AUTHTOKEN);
                // onDestroy sets DESTROY before destroying the WebView, so a token arriving late
                // is dropped instead of loaded into a dead view.
                if (mLoginState == LoginState.DESTROY) {
                    Log.d(TAG, "webView has destroy");
                } else {
                    if (!TextUtils.isEmpty(stsUrl)) {
                        mWebView.loadUrl(stsUrl);
                        // The analytics helper is told about each explicit loadUrl, as onCreate
                        // also does for the first URL.
                        SensorsDataAutoTrackHelper.loadUrl2(mWebView, stsUrl);
                        Log.d(TAG, "account sts return success");
                    } else {
                        Log.d(TAG, "account sts return null");
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "load stsUrl failed", e);
            }
        }
    };
    /**
     * Set only by setResult(String); onBackPressed treats null as "the page reported nothing" and
     * then substitutes a code-2 cancel result.
     */
    private Intent mResultData;
    /**
     * True from goBack until the next onPageFinished, so a login request met while going back
     * skips the page instead of logging in.
     */
    private boolean mIsBacking = false;

    /**
     * Appends one token to the current user agent with a single space, after trimming both sides.
     * For example, "Mozilla/5.0 X " plus "NorlatixSdk/3.1.7" gives "Mozilla/5.0 X
     * NorlatixSdk/3.1.7". Null or empty tokens are ignored, and repeated calls stack tokens in
     * call order.
     */
    private void appendUA(String ua) {
        if (TextUtils.isEmpty(ua)) {
            return;
        }
        WebSettings settings = mWebView.getSettings();
        String originalUA = settings.getUserAgentString();
        settings.setUserAgentString(originalUA.trim() + " " + ua.trim());
    }

    /**
     * Copies only the top-level members of the object. Integers are stored as strings, Booleans as
     * booleans and Strings as strings; Long, Double, nested objects, arrays and JSON null are
     * dropped without notice. For example, {"a":1,"b":true,"c":2.5} becomes a="1", b=true, with c
     * missing. The method returns null for null input or if reading a key fails.
     */
    private Bundle convertJson2Map(JSONObject json) {
        if (json == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        try {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.get(key);
                if (value instanceof Integer) {
                    bundle.putString(key, value.toString());
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else if (value instanceof String) {
                    bundle.putString(key, (String) value);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "convertJson2Map failed", e);
            bundle = null;
        }
        return bundle;
    }

    private void goBack() {
        mIsBacking = true;
        mWebView.goBack();
    }

    private void hideProgressView() {
        mProgressContainer.setVisibility(View.GONE);
        Log.d(TAG, "stop progress");
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.wv_norlatix_web);
        mProgressContainer = (LinearLayout) findViewById(R.id.ll_progress_norlatix_web);
    }

    /**
     * Builds the intent returned to the caller. It always holds "code" and a "fullResult" JSON
     * string, while "message" and "result" are added only when non-empty. For example, code 0,
     * message "ok" and result {"n":1} give a result Bundle n="1" and a fullResult of
     * {"code":0,"message":"ok","result":"{\"n\":1}"}, in which the result stays escaped text.
     */
    private Intent makeResult(int code, String message, String result) {
        Intent data = new Intent();
        data.putExtra("code", code);
        if (!TextUtils.isEmpty(message)) {
            data.putExtra("message", message);
        }

        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonResult = new JSONObject(result);
                data.putExtra("result", convertJson2Map(jsonResult));
            } catch (JSONException e) {
                Log.d(TAG, "result is not json");
                data.putExtra("result", result);
            }

        }

        // fullResult repeats the same values as one JSON text, so the caller can read them without
        // knowing the extras' types.
        JSONObject fullResult = new JSONObject();
        try {
            fullResult.put("code", code);
            if (!TextUtils.isEmpty(message)) {
                fullResult.put("message", message);
            }

            if (!TextUtils.isEmpty(result)) {
                fullResult.put("result", result);
            }
        } catch (JSONException ignored) {
        }

        data.putExtra("fullResult", fullResult.toString());
        return data;
    }

    /**
     * Only updates the custom action-bar text view and does not touch the window title; without an
     * action bar it only logs.
     */
    private void setTitle(String title) {
        if (mTitleView != null) {
            mTitleView.setText(title);
        } else {
            Log.d(TAG, "title view is null, maybe has no action bar");
        }
    }

    /**
     * Inflates the custom action-bar layout only when no custom view is present, so one already
     * set is reused. That view must contain the title, back, close and more IDs looked up below.
     * When the activity title is empty, the application label is shown instead.
     */
    private void setUpActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        View customView = actionBar.getCustomView();
        if (customView == null) {
            actionBar.setCustomView(R.layout.norlatix_sdk_web_action_bar);
            actionBar.setDisplayOptions(16);
            customView = actionBar.getCustomView();
        }

        CharSequence title = getTitle();
        if (TextUtils.isEmpty(title)) {
            title = getApplication().getApplicationInfo().loadLabel(getPackageManager());
        }

        mTitleView = (TextView) customView.findViewById(R.id.tv_title_actionbar);
        mTitleView.setText(title);
        // Back goes through web history first and calls onBackPressed only at the first entry,
        // which is where the cancel result gets set.
        customView.findViewById(R.id.iv_back_actionbar).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (mWebView != null && mWebView.canGoBack()) {
                    NorlatixWebActivity.this.goBack();
                } else {
                    NorlatixWebActivity.this.onBackPressed();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Close finishes without setting a result here, so the caller gets whatever setResult last
        // stored, or the default cancelled result with no data.
        customView.findViewById(R.id.iv_close_actionbar)
                .setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        finish();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
        // Kept hidden or shown by setupMenu and removeMenu; a null reference makes both of them
        // return early.
        mActionMoreView = (ImageView) customView.findViewById(R.id.iv_extend_actionbar);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setupWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowContentAccess(false);
        mWebView.addJavascriptInterface(new NorlatixJsInterface(this), "Norlatix");

        appendUA("XiaoMi/MiuiBrowser/4.3");
        appendUA("NorlatixSdk/" + NORLATIX_SDK_VERSION);
        mWebView.setWebViewClient(new WebViewClient() {
            // Clears mIsBacking on every finish. After a login it moves LOGIN_FINISHING to
            // LOGIN_FINISHED and hides the overlay after a delay; on the first load it hides the
            // overlay at once. In any other state it leaves the overlay alone, so later
            // navigations never touch it.
            public void onPageFinished(WebView view, String url) {
                Log.d(NorlatixWebActivity.TAG, "page finished, state: " + mLoginState);
                mIsBacking = false;
                if (mLoginState == LoginState.LOGIN_FINISHING) {
                    mLoginState = LoginState.LOGIN_FINISHED;
                    mWebView.postDelayed(new Runnable() {
                        public void run() {
                            hideProgressView();
                        }
                    }, SHOW_WEBVIEW_DELAY);
                } else if (mLoginState == LoginState.LOAD_ING) {
                    NorlatixWebActivity.this.hideProgressView();
                    mLoginState = LoginState.LOAD_FINISHED;
                }

            }

            // Every navigation gets a fresh PageContext with a random UUID id and its URL, handed
            // to the hybrid base. In LOGIN_ING, the first page start after the token URL loads
            // moves the state to LOGIN_FINISHING, so the following finish hides the overlay. Full
            // trace: login request leads to LOGIN_ING with the overlay shown; the token page
            // starts, giving LOGIN_FINISHING; it finishes, giving LOGIN_FINISHED and a hide 500 ms
            // later.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(NorlatixWebActivity.TAG, "page start, state: " + mLoginState);
                PageContext pageContext = new PageContext();
                pageContext.setId(UUID.randomUUID().toString());
                pageContext.setUrl(url);
                NorlatixWebActivity.this.setPageContext(pageContext);

                if (mLoginState == LoginState.LOAD_ING) {
                    NorlatixWebActivity.this.showProgressView();
                } else if (mLoginState == LoginState.LOGIN_ING) {
                    mLoginState = LoginState.LOGIN_FINISHING;
                }

            }

            public void onReceivedLoginRequest(WebView view, String realm, String account,
                                               String args) {
                Log.d(NorlatixWebActivity.TAG, "received login request, isBacking: " + mIsBacking);
                // While navigating back, skip past the login page instead of logging in again
                if (mIsBacking) {
                    // When the login page is the first history entry there is nothing to skip back
                    // to, so the activity closes.
                    if (view.canGoBack()) {
                        view.goBack();
                    } else {
                        Log.d(NorlatixWebActivity.TAG, "finish after received login");
                        finish();
                    }
                    return;
                } else {
                    // Only this realm is handled, and only with the first account of that type the
                    // provider returns. The auth-token type is "weblogin:" followed by the page's
                    // args. Without a provider or an account, nothing happens and the state does
                    // not change.
                    if (TextUtils.equals(realm, "com.xiaomi")) {
                        INorlatixAccountProvider accountProvider = AccountProviderHolder.get();
                        Log.d(NorlatixWebActivity.TAG,
                                "account provider is null: " + (accountProvider == null));
                        if (accountProvider != null) {
                            Account[] accounts =
                                    accountProvider.getAccountsByType("com.xiaomi");
                            Account account1 = null;
                            if (accounts.length != 0) {
                                account1 = accounts[0];
                            }
                            if (account1 != null) {
                                // Set before the token request so the next page start, that of the
                                // returned URL, is recognised as the end of the login.
                                mLoginState = LoginState.LOGIN_ING;
                                NorlatixWebActivity.this.showProgressView();
                                Log.d(NorlatixWebActivity.TAG, "start login");
                                accountProvider.getAuthToken(account1, "weblogin:" + args, null, true,
                                        mAuthTokenCallBack, null);
                            } else {
                                Log.d(NorlatixWebActivity.TAG, "current account is null");
                            }
                        }
                    }
                }
            }

            // Returns false, so the WebView loads the URL itself, for URLs UrlResolver does not
            // accept; accepted URLs are offered to other apps first.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!UrlResolver.isOpenableUrl(url)) {
                    Log.d(NorlatixWebActivity.TAG,
                            "shouldOverrideUrlLoading is not openable url");
                    return false;
                }
                return openScheme(view, url);
            }

            // Builds a VIEW intent in the BROWSABLE category and starts it only when it resolves
            // to an activity. It returns true only in that case, so the WebView skips the load;
            // otherwise the page loads in place.
            private boolean openScheme(WebView view, String url) {
                Context context = view.getContext();
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent.addCategory("android.intent.category.BROWSABLE");
                ResolveInfo resolveInfo =
                        UrlResolver.checkIsOpenableIntent(context, intent);
                if (resolveInfo == null) {
                    Log.d(NorlatixWebActivity.TAG,
                            "shouldOverrideUrlLoading, resolve url is null");
                    return false;
                }
                if (resolveInfo.activityInfo != null) {
                    context.startActivity(intent);
                    Log.d(NorlatixWebActivity.TAG,
                            "shouldOverrideUrlLoading start activity");
                    return true;
                }
                return false;
            }
        });
        // 允许在拉起人脸输入框时调用手机相册
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                NorlatixWebActivity.this.setTitle(title);
            }

            // Shows page alerts as a native dialog. Returning true means this code must finish the
            // JsResult: OK confirms it and cancelling the dialog cancels it, which unblocks the
            // page script either way.
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(NorlatixWebActivity.this,
                                AlertDialog.THEME_HOLO_LIGHT);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                builder.show();
                return true;
            }

            // Acts only above API 21 and for requests with a known origin. It asks for the camera
            // through RequestPermissionActivity and, once granted, grants every resource the page
            // asked for. A permanent denial only shows a toast.
            public void onPermissionRequest(final PermissionRequest request) {
                if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) && request != null &&
                        null != request.getOrigin()) {
                    RequestPermissionActivity
                            .request(NorlatixWebActivity.this, LIVE_MODE_PERMS,
                                    new RequestPermissionActivity.IPermCallback() {
                                        public void onGranted() {
                                            Log.d(NorlatixWebActivity.TAG, "permission granted");
                                            request.grant(request.getResources());
                                            request.getOrigin();
                                        }

                                        public void onDenied(String[] perms) {
                                            Log.d(NorlatixWebActivity.TAG, "permission denied");
                                            showToast(WebConstants.getString(
                                                    WebConstants.ID_FACE_CAMERA_DENIED_TEXT));
                                            request.grant(request.getResources());
                                            request.getOrigin();
                                        }

                                        public void onPermanentlyDenied(String[] perms) {
                                            Log.d(NorlatixWebActivity.TAG,
                                                    "permission permanently denied");
                                            showToast(WebConstants.getString(
                                                    WebConstants
                                                            .ID_FACE_CAMERA_PERMANENTLY_DENIED_TEXT));
                                        }
                                    });
                }
            }

            // Chooses the mode from the current page URL. Face pages need camera, audio and
            // storage, and the helper records a video; other pages need camera and storage, and
            // ImageSelector opens a chooser. The method always returns true, so each denial path
            // hands null to the callback to close the pending chooser with no file.
            public boolean onShowFileChooser(final WebView webView,
                                             final ValueCallback<Uri[]> filePathCallback,
                                             final FileChooserParams fileChooserParams) {
                final boolean isFaceUrl =
                        WBH5FaceVerifySDK.getInstance().isFaceUrl(webView.getUrl());
                Log.d(NorlatixWebActivity.TAG, "isFaceUrl : " + isFaceUrl);
                RequestPermissionActivity
                        .request(NorlatixWebActivity.this, isFaceUrl ? RECORD_MODE_PERMS :
                                        IMAGE_SELECTOR_PERMS,
                                new RequestPermissionActivity.IPermCallback() {
                                    public void onGranted() {
                                        if (isFaceUrl) {
                                            Log.e(NorlatixWebActivity.TAG, "tencent start record");
                                            WBH5FaceVerifySDK.getInstance()
                                                    .recordVideoForApi21(webView, filePathCallback,
                                                            NorlatixWebActivity.this,
                                                            fileChooserParams);
                                        } else {
                                            // A new selector is made for each chooser; the field
                                            // keeps only the latest, which is the one
                                            // onActivityResult hands results to.
                                            mImageSelector =
                                                    new ImageSelector(NorlatixWebActivity.this);
                                            mImageSelector.openFileChooser(filePathCallback,
                                                    fileChooserParams);
                                            Log.d(NorlatixWebActivity.TAG, "show file chooser");
                                        }
                                    }

                                    public void onDenied(String[] perms) {
                                        filePathCallback.onReceiveValue(null);
                                        if (isFaceUrl) {
                                            showToast(WebConstants.getString(
                                                    WebConstants.ID_FACE_CAMERA_DENIED_TEXT));
                                        }
                                    }

                                    public void onPermanentlyDenied(String[] perms) {
                                        filePathCallback.onReceiveValue(null);
                                        if (isFaceUrl) {
                                            showToast(WebConstants.getString(
                                                    WebConstants
                                                            .ID_FACE_CAMERA_PERMANENTLY_DENIED_TEXT));
                                        }
                                    }
                                });
                return true;
            }

            // These single-Uri signatures carry no @Override; both variants send every accept type
            // down the video-recording path below.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                        String capture) {
                recordVideoForApiBelow21(uploadMsg, acceptType);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                recordVideoForApiBelow21(uploadMsg, acceptType);
            }

            // Always asks for the recording permissions; a denial only shows a toast, and a grant
            // hands the callback to the face-verify helper.
            private void recordVideoForApiBelow21(final ValueCallback<Uri> uploadMsg,
                                                  final String acceptType) {
                RequestPermissionActivity
                        .request(NorlatixWebActivity.this, RECORD_MODE_PERMS,
                                new RequestPermissionActivity.IPermCallback() {
                                    public void onGranted() {
                                        WBH5FaceVerifySDK.getInstance()
                                                .recordVideoForApiBelow21(uploadMsg, acceptType,
                                                        NorlatixWebActivity.this);
                                    }

                                    public void onDenied(String[] perms) {
                                        showToast(WebConstants.getString(
                                                WebConstants.ID_FACE_CAMERA_DENIED_TEXT));
                                    }

                                    public void onPermanentlyDenied(String[] perms) {
                                        showToast(WebConstants.getString(
                                                WebConstants
                                                        .ID_FACE_CAMERA_PERMANENTLY_DENIED_TEXT));
                                    }
                                });
            }

        });
        WBH5FaceVerifySDK.getInstance()
                .setWebViewSettings(mWebView, getApplicationContext());
    }

    private void showProgressView() {
        mProgressContainer.setVisibility(View.VISIBLE);
        Log.d(TAG, "start progress");
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Image-selection results go to the current selector, if any; every other request code is
     * passed to the face-verify helper.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult req : " + requestCode + " ; res : " + resultCode);
        if (requestCode == REQUEST_CODE_SELECT_IMAGE) {
            if (mImageSelector != null) {
                mImageSelector.onResult(resultCode, data);
            }
        } else {
            WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, data);
        }
    }

    /**
     * Goes back in web history when possible. At the first entry it finishes, keeping the result
     * the page already reported; if none was reported, it first sets code 2 "user canceled".
     */
    public void onBackPressed() {
        Log.d(TAG, "back pressed");
        if (mWebView.canGoBack()) {
            goBack();
        } else {
            if (mResultData == null) {
                setResult(RESULT_CANCELED, makeResult(2, "user canceled", null));
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * Uses opaque black for the status bar in night mode and opaque white otherwise, passing
     * !isNightMode as the second flag. Views come first because the action bar and WebView setup
     * read the fields set there, and the clients and bridge are in place before the first load. A
     * missing URL finishes at once with code 7.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_norlatix_web);
        boolean isNightMode = Utils.isNightMode(this);
        StatusBarUtils.setStatusColor(this,
                false,
                !isNightMode,
                isNightMode ? 0xff000000 : 0xffffffff);
        initView();
        setUpActionBar();
        setupWebView();
        initHybridInterface(mWebView);
        String url = getIntent().getStringExtra(WebConstants.KEY_URL);
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(mWebView, url);
        } else {
            Log.d(TAG, "url is empty");
            setResult(RESULT_CANCELED, makeResult(7, "url is empty", null));
            finish();
        }

        Log.d(TAG, "create webViewActivity");
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Clears the menu so no standard options items appear; page menus live in the custom
        // action bar instead.
        menu.clear();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Setting DESTROY keeps a pending auth-token callback from loading into the WebView, which is
     * destroyed right after child views are removed.
     */
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        if (mImageSelector != null) {
            mImageSelector = null;
        }
        mLoginState = LoginState.DESTROY;
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    /**
     * INVISIBLE hides the button but keeps its space in the layout. With the listener nulled,
     * clicks still reaching an old popup do nothing.
     */
    public void removeMenu() {
        if (mActionMoreView == null) {
            Log.d(TAG, "action more view is null");
            return;
        }

        mActionMoreView.setVisibility(View.INVISIBLE);
        mMenuList.clear();
        mOptionsItemClickListener = null;
    }

    /**
     * When the flag is already set, it answers at once with empty permission and result arrays
     * under the same code, so the handler sees nothing granted.
     */
    @TargetApi(23)
    public void requestPerms(String[] perms, int code) {
        if (mHasCurrentPermissionsRequest) {
            Log.w(TAG, "Can request only one set of permissions at a time");
            this.onRequestPermissionsResult(code, new String[0], new int[0]);
        } else {
            mHasCurrentPermissionsRequest = true;
            requestPermissions(perms, code);
            mHasCurrentPermissionsRequest = false;
        }
    }

    /**
     * Expects JSON such as {"code":0,"message":"ok","result":{...}}. If parsing or reading "code"
     * fails, the defaults of code 2 and "user canceled" stay. Missing message or result become "",
     * which makeResult leaves out. An object result arrives as its JSON text and is turned back
     * into a Bundle. Code 0 gives RESULT_OK; any other code gives RESULT_CANCELED, still with the
     * data attached.
     */
    void setResult(String resultJson) {
        int code = 2;
        String message = "user canceled";
        String result = null;
        try {
            JSONObject json = new JSONObject(resultJson);
            code = json.getInt("code");
            message = json.optString("message");
            result = json.optString("result");
        } catch (JSONException e) {
            Log.e(TAG, "setResult failed", e);
        }

        mResultData = makeResult(code, message, result);
        if (code == 0) {
            setResult(RESULT_OK, mResultData);
        } else {
            setResult(RESULT_CANCELED, mResultData);
        }

    }

    // hasMoreMenu: show a popup list of all items; otherwise a single button for the first item
    public void setupMenu(boolean hasMoreMenu, final List<MenuData> menuList,
                          NorlatixWebActivity.OptionsItemClickListener optionsItemClickListener) {
        // A null or empty list, a null listener or a missing action bar leaves the current menu as
        // it is.
        if (menuList != null && menuList.size() != 0) {
            if (optionsItemClickListener == null) {
                return;
            }

            if (mActionMoreView == null) {
                return;
            }

            mActionMoreView.setVisibility(View.VISIBLE);
            // The icon signals the mode: the "more" drawable for the popup list, the faq drawable
            // for the single-item button.
            mActionMoreView.setImageResource(
                    hasMoreMenu ? R.drawable.norlatix_sdk_web_actionbar_more :
                            R.drawable.norlatix_sdk_web_actionbar_faq);
            mMenuList.clear();
            mMenuList.addAll(menuList);
            mOptionsItemClickListener = optionsItemClickListener;
            if (hasMoreMenu) {
                // A new popup replaces any earlier one on each call; positions it reports index
                // menuList in the same order as setData.
                mMenuView = new ImmersionListPopupWindow(this);
                mMenuView.setData(menuList);
                mMenuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @SensorsDataInstrumented
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        if (mOptionsItemClickListener != null) {
                            mOptionsItemClickListener
                                    .onClick(menuList.get(position).mItemId);
                        }

                        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    }
                });
                mActionMoreView.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        mMenuView.show(v);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else {
                // A single-item menu fires the first item's id directly, with no popup.
                mActionMoreView.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (mOptionsItemClickListener != null) {
                            mOptionsItemClickListener.onClick(
                                    menuList.get(0).mItemId);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }

    }

    /**
     * LOAD_ING is the initial state, LOGIN_ING follows a login request, and LOGIN_FINISHING
     * follows the next page start. LOGIN_FINISHED and LOAD_FINISHED end progress handling, and
     * DESTROY is set in onDestroy. A later login request can move any non-destroyed state back to
     * LOGIN_ING.
     */
    private enum LoginState {
        LOAD_ING,
        LOGIN_ING,
        LOGIN_FINISHING,
        LOGIN_FINISHED,
        LOAD_FINISHED,
        DESTROY
    }

    /**
     * Receives the mItemId of the chosen MenuData; it is called only while a listener is set, not
     * after removeMenu.
     */
    public interface OptionsItemClickListener {
        void onClick(int itemId);
    }
}
