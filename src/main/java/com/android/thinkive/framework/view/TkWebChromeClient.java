package com.android.thinkive.framework.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.android.jalvirex.framework.view.WrapperTkWebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 框架 WebView 的 WebChromeClient：H5 的 prompt 插件消息、网页选择文件的结果
 */
public class TkWebChromeClient extends WebChromeClient {
    /**
     * Request code for the file picker; the page that receives the activity result must pass it to
     * onActivityResult with this same code.
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 0x1001;

    protected Fragment mFragment;
    protected Context mContext;
    protected MyWebView mMyWebView;
    private WrapperTkWebChromeClient mMaster;
    private ValueCallback<Uri[]> mFilePathCallback;

    public TkWebChromeClient(Context context, MyWebView webView) {
        this(null, context, webView);
    }

    public TkWebChromeClient(Fragment fragment, Context context, MyWebView webView) {
        mFragment = fragment;
        mContext = context;
        mMyWebView = webView;
    }

    public void setContext(Activity activity) {
        mContext = activity;
    }

    public void setMasterTKWebChromeClient(WrapperTkWebChromeClient master) {
        mMaster = master;
    }

    public WrapperTkWebChromeClient getMasterTKWebChromeClient() {
        return mMaster;
    }

    /**
     * H5 以 prompt 发来的插件消息（含 funcNo 的 JSON）交给 WebView 处理，返回插件应答；
     * 不是插件消息时返回 null
     */
    public String onJsPromptSub(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
        // Only text that starts with "{" after trimming is tried as JSON; everything else returns
        // null without parsing.
        if (mMyWebView == null || message == null || !message.trim().startsWith("{")) return null;
        try {
            // Only a JSON object with a funcNo key counts as a plugin message; malformed JSON also
            // returns null.
            if (!new JSONObject(message).has("funcNo")) return null;
        } catch (JSONException e) {
            return null;
        }
        return mMyWebView.handleH5Message(message);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // Even when a fragment is set, mContext must be an Activity, or no picker starts and the
        // callback is not kept.
        if (!(mContext instanceof Activity)) return false;
        // Overwrites any earlier callback that has not been answered yet.
        mFilePathCallback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        // With a fragment, the result goes to the fragment, which must forward it here.
        if (mFragment != null) mFragment.startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
        else ((Activity) mContext).startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
        return true;
    }

    /** 页面把选择文件的结果交回网页 */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || mFilePathCallback == null) return;
        // Cancel, failure or missing data gives null; only the single Uri from getData is read.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        mFilePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        // Cleared so the callback is answered once; later results with this code are ignored.
        mFilePathCallback = null;
    }
}
