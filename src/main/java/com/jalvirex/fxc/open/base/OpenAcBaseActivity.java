/*
 * Provides an abstract base screen that builds itself in a fixed order, re-syncs WebView cookies
 * on every start, and can cover its content with a full-screen loading lock made of a spinning
 * progress drawable and animated tip text. onCreate sets the layout from getLayoutId and then
 * calls findViews, initData, initViews, setListeners and initReceiver in that order, so subclass
 * hooks after initData can use transformer. The lock overlay is inflated lazily by the first
 * showProgress call and reused afterwards, while dismissProgress only hides it. Results for the
 * web page go to setCallbackResult first and fall back to an AppMessage sent to the transformer's
 * module.
 */
package com.jalvirex.fxc.open.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.storage.MemoryStorage;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.tools.AppStatusManager;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.SystemUtil;
import com.jalvirex.fxc.open.base.tools.WebViewCompat;
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;
import com.jalvirex.fxc.open.base.widget.Titanic;
import com.jalvirex.fxc.open.base.widget.TitanicTextView;
import com.jalvirex.fxc.open.base.widget.circularprogressbar.CircularProgressBar;
import com.jalvirex.fxc.open.base.widget.circularprogressbar.CircularProgressDrawable;
import com.jalvirex.fxc.open.base.widget.circularprogressbar.FastOutSlowInInterpolator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OpenAcBaseActivity extends CallbackActivity {

    protected static final int MSG_SELECT_SUCCESS = 0;
    protected static final int MSG_SELECT_FAILED = 1;

    /** 意图转换器 */
    protected IntentTransformer transformer;
    /**
     * 菊花
     */
    private CircularProgressBar circularProgressBar;
    /**
     * Spinner stroke width in dp, converted by dpToPx in updateValues; for example 4 dp on a
     * density 2.0 screen becomes 8 px.
     */
    private int mStrokeWidth = 4;
    /**
     * Used for both the sweep speed and the rotation speed of the spinner drawable.
     */
    private float mSpeed = 1.0f;
    /**
     * Root of the lock overlay; null until the first showProgress call, and its shown state is
     * what isLocked reports.
     */
    protected FrameLayout mProgress;
    protected TitanicTextView lockTips;
    /**
     * Keeps the last tip text so text set before the overlay exists is applied when showProgress
     * inflates it.
     */
    protected String tipsString;
    /**
     * Created together with the overlay, started on each show and cancelled by dismissProgress.
     */
    private Titanic titanic;

    /**
     * Hands the address from getCookieUrl to WebViewCompat.syncCookie and does nothing when that
     * address is null.
     */
    private void syncMyCookies() {
        String url = getCookieUrl();
        if (url != null) {
            //------------------------------WebView同步Session----------------------------------
            WebViewCompat.syncCookie(this, url);
        }
    }

    /**
     * Prefers the transformer's URL when it is non-empty; otherwise reads the "serverUrl" entry
     * from a MemoryStorage, which can itself be null. transformer is filled in initData during
     * onCreate, before onStart calls this.
     */
    protected String getCookieUrl() {
        if (transformer != null && !TextUtils.isEmpty(transformer.getUrl())) {
            return transformer.getUrl();
        }
        MemoryStorage memoryStorage = new MemoryStorage();
        return memoryStorage.loadData("serverUrl");
    }

    /**
     * Does nothing until the overlay has been inflated. The work is posted with runOnUiThread so
     * any thread may call it; it cancels the tip animation, calls progressiveStop on the drawable
     * and hides the overlay, which stays attached for reuse.
     */
    public void dismissProgress() {
        if (mProgress != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (titanic != null) {
                        titanic.cancel();
                    }
                    if (circularProgressBar != null) {
                        // The cast relies on updateValues having installed a
                        // CircularProgressDrawable.
                        CircularProgressDrawable progressDrawable = (CircularProgressDrawable) circularProgressBar.getIndeterminateDrawable();
                        progressDrawable.progressiveStop();
                    }
                    mProgress.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void findViews() {

    }

    /**
     * 获取菊花锁屏状态
     */
    public boolean isLocked() {
        // True only when the overlay exists and isShown reports it visible along with its
        // ancestors; any exception is logged and treated as unlocked.
        try {
            return mProgress == null ? false : mProgress.isShown();
        } catch (Exception e) {
            Log.e("asos", "get lock status error: " + e.getMessage());
            return false;
        }
    }

    @Override
    protected void initData() {
        // transformer stays null when the intent has no extra under this key; getCookieUrl and
        // postResultToH5 read it later.
        transformer = (IntentTransformer) getIntent().getSerializableExtra(BaseConstant.INTENT_TRANS_PARAMS);
    }

    /**
     * Layout resource that onCreate passes to setContentView before any init hook runs.
     */
    protected abstract int getLayoutId();

    @Override
    protected void initViews() {

    }

    @Override
    protected void setListeners() {

    }

    /**
     * 初始化Receiver
     */
    protected void initReceiver() {

    }

    /** 当前应用是否开启沉浸式状态栏 **/
    @Override
    protected boolean enableStatusBarColor() {
        // Subclasses return true to opt in.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate: on API 26 and above, SystemUtil.fixOrientation is applied
        // only when the window is translucent or floating.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (SystemUtil.isTranslucentOrFloating(this)) {
                SystemUtil.fixOrientation(this);
                MyLogger.d("api 26 全屏横竖屏切换 crash");
            }
        }
        super.onCreate(savedInstanceState);
        // 应用被强制回收后重建时直接关闭
        if (AppStatusManager.getInstance().getAppStatus() == 1) {
            // Returning right after finish skips setContentView and every init hook, so subclass
            // views are never set up in this case.
            finish();
            return;
        }
        // The hook order matters: views are found before data is read, and data is read before
        // views are initialised and listeners are attached.
        setContentView(getLayoutId());
        findViews();
        initData();
        initViews();
        setListeners();
        initReceiver();
    }

    @Override
    protected void onDestroy() {
        // onDestroy runs on the UI thread, so runOnUiThread performs the hiding at once and the
        // animations stop before teardown.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cookies are synced on every start, so returning to this screen picks up any change to
        // the session URL.
        syncMyCookies();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26 and above, orientation requests from a translucent or floating window are
        // dropped, in line with the check in onCreate; all other requests go through to the
        // platform.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (SystemUtil.isTranslucentOrFloating(this)) {
                MyLogger.d("api 26 全屏横竖屏切换 crash");
                return;
            }
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     *  dp转换成px
     */
    public int dpToPx(int dp) {
        // The float from applyDimension is truncated: 3 dp at density 1.5 gives 4.5, which becomes
        // 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * 更新菊花参数设置
     */
    protected void updateValues() {

        // Builds the spinner from the gplus_colors array, mSpeed and the converted stroke width.
        // circularProgressBar must already be assigned, as showProgress does before calling this.
        CircularProgressDrawable.Builder builder = new CircularProgressDrawable.Builder(this)
                .colors(getResources().getIntArray(R.array.gplus_colors))
                .sweepSpeed(mSpeed)
                .rotationSpeed(mSpeed)
                .strokeWidth(dpToPx(mStrokeWidth))
                .style(1);

        FastOutSlowInInterpolator materialInterpolator = new FastOutSlowInInterpolator();

        builder.sweepInterpolator(materialInterpolator);
        circularProgressBar.setIndeterminateDrawable(builder.build());
    }

    /**
     * 显示菊花
     */
    public void showProgress() {
        // Skips the work while the overlay is showing, so repeated calls do not restart the
        // animations; the check runs on the calling thread and the view work runs on the UI
        // thread.
        if (!isLocked()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // First use, or any of the three views is missing: inflate the overlay, style
                    // the spinner, apply a stored tip text, and add the overlay at full size on
                    // top of the existing content.
                    if (mProgress == null || circularProgressBar == null || lockTips == null) {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        mProgress = (FrameLayout) inflater.inflate(R.layout.fxc_kh_frame_lock, null);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        circularProgressBar = (CircularProgressBar) mProgress.findViewById(R.id.progressbar_circular);
                        updateValues();
                        lockTips = (TitanicTextView) mProgress.findViewById(R.id.fxc_kh_lock_tips);
                        if (!TextUtils.isEmpty(tipsString)) {
                            lockTips.setText(tipsString);
                        }
                        addContentView(mProgress, params);

                        final CircularProgressDrawable progressDrawable = (CircularProgressDrawable) circularProgressBar.getIndeterminateDrawable();

                        // start the drawable
                        progressDrawable.start();
                        titanic = new Titanic();
                        titanic.start(lockTips);
                        mProgress.setVisibility(View.VISIBLE);
                    } else {
                        CircularProgressDrawable progressDrawable = (CircularProgressDrawable) circularProgressBar.getIndeterminateDrawable();
                        progressDrawable.start();
                        titanic.start(lockTips);
                        mProgress.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * The text is always stored in tipsString, so a call made before the first showProgress still
     * reaches the overlay when it is inflated.
     */
    public void setLockTips(String tips) {
        if (lockTips != null) {
            lockTips.setText(tips);
        }
        tipsString = tips;
    }

    /**
     * 提示弹窗，并将退出结果抛给H5
     */
    public void showLogoutNoticeDialog(final int errorNo, final String msg) {
        // The listener is registered on CommonAlertDialog before the dialog is shown. Only button
        // code 24 sends the result to the web page and closes this screen; every click returns
        // true.
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int btn) {
                switch (btn) {
                    case 24:
                        // 抛结果给H5
                        postResultToH5(errorNo, msg);
                        finish();
                    default:
                        break;
                }
                return true;
            }
        });
        CommonAlertDialog.showDialog(this, "因为客户端长时间没有操作，"
                + "您需要重新登陆!", "确定", null);
    }

    /**
     * 将返回结果抛给H5
     */
    protected void postResultToH5(final int errorNo, final String rejectReason) {
        // Posted to the framework handler, so the JSON is built and sent after this call returns.
        // errorNo -999 gives {errorNo:-999, videoFlag:-999, rejectReason}; any other value, such
        // as 0, gives only {videoFlag:0, rejectReason}.
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject resultParams = new JSONObject();
                    if (-999 == errorNo) {
                        resultParams.put("errorNo", -999);
                    }
                    resultParams.put("videoFlag", errorNo);
                    resultParams.put("rejectReason", rejectReason);
                    // When setCallbackResult returns false, the same JSON goes out as message
                    // 60051 to the module named by transformer.
                    if (!setCallbackResult(resultParams)) {
                        AppMessage appMessage = new AppMessage(transformer.getModuleName(), 60051, resultParams);
                        MessageManager.getInstance(OpenAcBaseActivity.this).sendMessage(
                                appMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
