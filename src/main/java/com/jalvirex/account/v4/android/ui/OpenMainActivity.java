/*
 * Hosts an OpenWebFragment and builds the status bar and an optional title bar from an
 * OpenPluginOption in the intent, plus TKOpenPluginConfig. onCreate derives colors and flags,
 * builds the title bar if needed, adds the fragment and pushes the activity onto the initializer's
 * stack; onDestroy pops it. The fragment reports status color, status style and title back through
 * mStatusBarListener, which updates the same fields that onResume reapplies. Back presses go first
 * to the soft keyboard, then to the web page, and otherwise need a second press within two seconds
 * to exit.
 */
package com.jalvirex.account.v4.android.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.thinkive.framework.fragment.BaseWebFragment;
import com.android.thinkive.framework.keyboard.KeyboardManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.jalvirex.framework.network.NetWorkService;
import com.android.thinkive.framework.storage.MemoryStorage;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.fxc.open.base.common.TKOpenPluginConfig;
import com.jalvirex.fxc.open.base.data.OpenPluginOption;
import com.jalvirex.fxc.open.base.tools.AppStatusManager;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;
import com.jalvirex.fxc.open.base.tools.StatusBarUtil;
import com.jalvirex.fxc.open.base.tools.WebViewCompat;
import com.jalvirex.mobile.account.R;

import org.json.JSONObject;

public class OpenMainActivity extends AppCompatActivity {

    /**
     * This key is used both to read the url from the launching intent and to hand it to the
     * fragment's arguments.
     */
    public static final String EXTRA_URL = "url";

    /**
     * This is the window in milliseconds for the second back press. A first press at 10000 shows
     * the toast; a second at 11500 (gap 1500) finishes, while one at 12500 (gap 2500) shows the
     * toast again and restarts the window.
     */
    private static final int INTERVAL_TIME = 2000;

    /**
     * Zero means no pending press, so the first press always exceeds the window and only shows the
     * toast.
     */
    private long mFirstPressedBackKeyTime = 0;

    /**
     * 插件参数
     */
    private OpenPluginOption mOption;
    /**
     * 标题栏
     */
    private View mStatusBar;
    /**
     * 插件实现
     */
    OpenWebFragment openWebFragment;
    /**
     * 是否显示标题栏
     */
    private boolean showTitleBar = false;

    /**
     * 标题内容
     */
    private String mTitleStr;
    /**
     * 是否可以更改标题
     */
    private boolean isChangeTitle;
    /**
     * 是否显示返回按钮
     */
    private boolean isShowBackBtn;
    /**
     * 是否显示关闭按钮
     */
    private boolean isShowCloseBtn;
    /**
     * 标题文字颜色
     */
    private int mTitleColor;
    /**
     * 按钮图片颜色
     */
    private int mBtnColor;
    /**
     * 标题控件
     */
    private TextView mTvTitle;

    /**
     * When true, goBack sends a message to the H5 page instead of navigating the WebView history.
     */
    private boolean isTKH5;
    /**
     * 是否为全面屏h5（状态栏透明），自动适配h5状态栏颜色
     */
    private boolean isUseFullScreenH5;
    /**
     * 是否深色状态样式
     */
    private boolean isLightStatusStyle;
    /**
     * h5控制关闭当前页面
     */
    private boolean isCloseTopView;

    /**
     * This color is shared by onCreate, initTitleView, onResume and onStatusColor; a color
     * reported by the page replaces it, so later resumes reapply the page's color.
     */
    private int statusBarColor;

    private OpenWebFragment.WebStatusBarListener mStatusBarListener = new OpenWebFragment.WebStatusBarListener() {
        @Override
        public void onStatusColor(String statusColor) {
            // An empty color string is ignored.
            if (!TextUtils.isEmpty(statusColor)) {
                // A string Color.parseColor cannot read, e.g. "red1", leaves the status bar as it
                // is.
                try {
                    statusBarColor = Color.parseColor(statusColor);
                } catch (IllegalArgumentException e) {
                    return;
                }
                // This turns fitting to system windows on even in full-screen mode, where onCreate
                // had turned it off.
                StatusBarUtil.setRootViewFitsSystemWindows(OpenMainActivity.this, true);
                StatusBarUtil.setStatusBarColor(OpenMainActivity.this, statusBarColor);
                // mStatusBar exists only if initTitleView ran, so the title bar is recolored only
                // in that case.
                if (showTitleBar && mStatusBar != null) {//显示标题栏时也同步修改标题栏颜色
                    mStatusBar.setBackgroundColor(statusBarColor);
                }
            }
        }

        @Override
        public void onStatusStyle(boolean isDark) {
            // The flag is stored so onResume reapplies it. When true, the content gets a dark
            // background and setStatusBarDarkTheme gets false.
            isLightStatusStyle = isDark;
            if (isLightStatusStyle) {
                findViewById(R.id.fxc_kh_content_main).setBackgroundResource(android.R.color.background_dark);
                StatusBarUtil.setStatusBarDarkTheme(OpenMainActivity.this, false);
            } else {
                StatusBarUtil.setStatusBarDarkTheme(OpenMainActivity.this, true);
            }
        }

        @Override
        public void onTitleChanged(String title) {
            // isChangeTitle is only set in the same onCreate branch that calls initTitleView, so
            // mTvTitle is assigned whenever this branch runs.
            if (isChangeTitle) {
                mTitleStr = title;
                mTvTitle.setText(mTitleStr);
            }
        }
    };

    /**
     * This expects statusBarColor, mTitleColor, mBtnColor, the title and the button flags to be
     * set already, which onCreate does before calling it.
     */
    protected void initTitleView() {
        ViewGroup titleBar = findViewById(R.id.fxc_kh_title_bar);
        titleBar.setVisibility(View.VISIBLE);
        // The view is inflated without a parent and only attached to the title bar once it is
        // fully set up.
        mStatusBar = View.inflate(this, R.layout.fxc_kh_title_view, null);
        mTvTitle = mStatusBar.findViewById(R.id.title);
        ImageView mBtnBack = mStatusBar.findViewById(R.id.back);
        TextView mBtnClose = mStatusBar.findViewById(R.id.close);
        mStatusBar.setBackgroundColor(statusBarColor);
        mTvTitle.setText(mTitleStr);
        mTvTitle.setTextColor(mTitleColor);
        Drawable drawable = mBtnBack.getDrawable();
        // The back icon is tinted with the same button color as the close text.
        drawable = PictureUtils.setDrawableColor(drawable, mBtnColor);
        mBtnBack.setImageDrawable(drawable);
        mBtnClose.setTextColor(mBtnColor);
        mBtnBack.setVisibility(isShowBackBtn ? View.VISIBLE : View.GONE);
        mBtnClose.setVisibility(isShowCloseBtn ? View.VISIBLE : View.GONE);
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button behaves exactly like a hardware back press.
                onBackPressed();
            }
        });
        titleBar.addView(mStatusBar);
    }

    /**
     * Passes the url and the option to the fragment through its arguments. The listener is set
     * before the commit so the fragment's first reports reach this activity.
     */
    protected void initWebViews() {
        openWebFragment = new OpenWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_URL, getIntent().getStringExtra(EXTRA_URL));
        bundle.putParcelable("open_plugin_option", mOption);
        openWebFragment.setArguments(bundle);
        openWebFragment.setStatusBarListener(mStatusBarListener);
        // The commit is applied later, so the fragment's WebView may still be null for a while;
        // the back and close handlers check for that.
        getSupportFragmentManager().beginTransaction().add(R.id.fxc_kh_content_main,
                openWebFragment).commit();
        // The phone state request runs only when the config value is exactly "true". onGrant does
        // nothing, because the request only serves to ask once.
        if ("true".equals(ConfigManager.getInstance().getSystemConfigValue("FXC.requestInitPermission"))) {
            PermissionTools.showPermissionDescription(this, new String[]{Manifest.permission.READ_PHONE_STATE}, new AbsPermissionCallback(this, ResourceUtil.getString(this, "TK_PERMISSION_DENIED_COMMON")) {
                @Override
                public void onGrant() {
                    //仅用于第一次申请权限
                }
            });
        }
    }

    /**
     * In H5 mode the page gets message 50107 with an empty JSON object and decides for itself.
     * Otherwise the WebView steps back through its history, and the activity finishes when there
     * is none.
     */
    private void goBack() {
        if (isTKH5) {
            JSONObject jsonObject = new JSONObject();
            AppMessage appMessage = new AppMessage(50107, jsonObject);
            openWebFragment.sendMessageToH5(appMessage);
        } else {
            if (openWebFragment.getWebView().canGoBack()) {
                openWebFragment.getWebView().goBack();//跳转web页面上一层
            } else {
                Log.e("asos", "The web page can not goBack, ignore!");
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open soft keyboard takes the press and is only dismissed.
        if (KeyboardManager.getInstance() != null && KeyboardManager.getInstance().isShowing()) {
            KeyboardManager.getInstance().dismiss();
        } else {
            // instanceof is false when openWebFragment is null, so a missing fragment falls
            // through to the double-press exit.
            if (openWebFragment instanceof BaseWebFragment && openWebFragment.getWebView() != null) {
                // When the H5-complete setting is on and the page has not finished loading, the
                // press is not passed to the page.
                if (!TKOpenPluginConfig.isUseH5Complete() || openWebFragment.getWebView().isLoadComplete()) {
                    goBack();
                    return;
                }
            }
            long currentTime = System.currentTimeMillis();
            if (currentTime - mFirstPressedBackKeyTime > INTERVAL_TIME) {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                mFirstPressedBackKeyTime = currentTime;
            } else {
                finish();
                mFirstPressedBackKeyTime = 0;
            }
        }
    }

    private void onClose() {
        // Close does nothing until the fragment and its WebView exist.
        if (openWebFragment == null || openWebFragment.getWebView() == null) {
            return;
        }
        openWebFragment.closeWebFragment();//关闭本页面
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing here, before setContentView, skips all setup below, including the push onto
        // the initializer's stack.
        int status = AppStatusManager.getInstance().getAppStatus();
        //app被杀死重新启动
        if (status == 1) {
            Log.e("asos", "应用被重启");
            finish();
            return;
        }
        setContentView(R.layout.fxc_kh_activity_main);
        // Web contents debugging is enabled only when framework debug logging is on and the device
        // runs KitKat or later.
        if (com.android.jalvirex.framework.util.Log.isDebug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebViewCompat.setWebContentsDebuggingEnabled(true);
        }
        // A missing option is replaced by a default one so that the getters below never work on
        // null.
        mOption = getIntent().getParcelableExtra("open_plugin_option");
        if (mOption == null) {
            mOption = new OpenPluginOption();
        }
        isCloseTopView = mOption.isCloseTopView();
        isTKH5 = mOption.isTKH5();
        // Full-screen mode can be turned on by either the option or the global immersion setting.
        isUseFullScreenH5 = mOption.isUseFullScreenH5() || TKOpenPluginConfig.isImmersion();
        isLightStatusStyle = "1".equals(mOption.getStatusStyle()) || "night".equals(TKOpenPluginConfig.getSkin());
        String statusColor = mOption.getStatusColor();
        String skinColor = TKOpenPluginConfig.getSkinColor();
        // The status color is chosen in this order: transparent in full screen, then the option's
        // color, then the skin color, then white. For example, with no full screen, an empty
        // option color and skin "#FF0000", the bar becomes red.
        if (isUseFullScreenH5) {
            statusBarColor = Color.parseColor("#00000000");
        } else if (!TextUtils.isEmpty(statusColor)) {
            statusBarColor = Color.parseColor(statusColor);
        } else if (!TextUtils.isEmpty(skinColor)) {
            statusBarColor = Color.parseColor(skinColor);
        } else {
            statusBarColor = Color.parseColor("#FFFFFF");
        }
        // Without fitting to system windows, the content draws under the transparent status bar in
        // full-screen mode.
        if (isUseFullScreenH5) {
            StatusBarUtil.setRootViewFitsSystemWindows(this, false);//不预留状态栏高度
        } else {
            StatusBarUtil.setRootViewFitsSystemWindows(this, true);//预留状态栏高度
        }
        StatusBarUtil.setTranslucentStatus(this);//状态栏透明化
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        mTitleStr = mOption.getTitle();//设置标题
        //设置标题是否显示
        if (!TextUtils.isEmpty(mTitleStr) && !isUseFullScreenH5) {
            //显示标题栏
            //是否可以修改标题
            isChangeTitle = mOption.isChangeTitle();
            //显示返回按钮
            isShowBackBtn = mOption.isShowBackBtn();
            //显示关闭按钮
            isShowCloseBtn = mOption.isShowCloseBtn();
            String titleColor = mOption.getTitleColor();
            // Title and button colors default to white when the option leaves them empty.
            if (TextUtils.isEmpty(titleColor)) {
                titleColor = "#FFFFFF";
            }
            mTitleColor = Color.parseColor(titleColor);

            String btnColor = mOption.getBtnColor();
            if (TextUtils.isEmpty(btnColor)) {
                btnColor = "#FFFFFF";
            }
            mBtnColor = Color.parseColor(btnColor);

            initTitleView();
            showTitleBar = true;
        }
        initWebViews();
        // The activity is registered under its class name, the same key that onDestroy pops.
        JalvirexInitializer.getInstance().pushActivity(OpenMainActivity.class.getName(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JalvirexInitializer.getInstance().popActivity(OpenMainActivity.class.getName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cookies are synced each time the activity becomes visible, not only when it is created.
        syncMyCookies();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Style and color are reapplied on every resume because the listener may have changed
        // them. In full screen the color is left as set by setTranslucentStatus.
        if (isLightStatusStyle) {
            findViewById(R.id.fxc_kh_content_main).setBackgroundResource(android.R.color.background_dark);
            StatusBarUtil.setStatusBarDarkTheme(this, false);
        } else {
            StatusBarUtil.setStatusBarDarkTheme(this, true);
        }
        if (!isUseFullScreenH5) {
            StatusBarUtil.setStatusBarColor(this, statusBarColor);//状态栏颜色
        }
    }

    /**
     * 同步 cookie
     */
    private void syncMyCookies() {
        // The sync runs first so the CookieManager read below sees the WebView's current cookies.
        CookieSyncManager.createInstance(this).sync();
        CookieManager cookieManager = CookieManager.getInstance();
        // 获取Cookie
        String serverUrl = new MemoryStorage().loadData("serverUrl");
        // Without a stored serverUrl there is nothing to copy.
        if (TextUtils.isEmpty(serverUrl)) {
            return;
        }
        String cookies = cookieManager.getCookie(serverUrl);
        Log.e("asos", "serverUrl == " + serverUrl);
        // Only non-empty cookies are handed to NetWorkService for the same url, so its requests
        // share the WebView's session.
        if (!TextUtils.isEmpty(cookies)) {
            NetWorkService.getInstance().setCookie(serverUrl, cookies);
        }
    }
}
