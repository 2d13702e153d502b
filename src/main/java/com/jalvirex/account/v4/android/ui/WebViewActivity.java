/*
 * Web screen that loads the "url" intent extra in the framework's web activity and takes part in
 * its module messaging. onCreate registers the activity as a module, reads the url, title and
 * status color, builds a title bar only when a title is given, tints the status bar and loads the
 * page. Message id 50100 gets a fixed return, messages sent through the web module are forwarded
 * to the page, and the module answers to the name "external".
 */
package com.jalvirex.account.v4.android.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.thinkive.framework.activity.BaseWebActivity;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.module.IWebModule;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.module.ModuleMessage;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.jalvirex.mobile.account.R;

public class WebViewActivity extends BaseWebActivity implements IWebModule{

    private String mUrl;
    private String mTitle = "";
    private String mStatusColor = "";
    /**
     * The status bar takes this value; it is replaced by the parsed status color only when a title
     * bar is built, so without a title the initial value stays.
     */
    private int color = 0x188acf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering makes this activity reachable through the module manager, which is how
        // onMessageReceive and sendMessageByWebModule get called.
        ModuleManager.getInstance().registerModule(this);

        // Any exception while reading the extras is swallowed, leaving whatever was read before
        // it.
        try {
            mUrl = getIntent().getStringExtra("url");
            mTitle = getIntent().getStringExtra("title");
            mStatusColor = getIntent().getStringExtra("statusColor");
        }catch (Exception e){

        }

        if(mStatusColor == null || mStatusColor.isEmpty()){
            mStatusColor = "#188ACF";
        }

        // A null or empty title means no custom title bar at all; the base activity's own layout
        // is kept.
        if (mTitle != null && !mTitle.isEmpty()) {
            View view = View.inflate(this, R.layout.fxc_kh_title_view, null);
            TextView title = (TextView) view.findViewById(R.id.title);
            ImageView back = (ImageView) view.findViewById(R.id.back);
            title.setText(mTitle);//标题

            try {
                // An unparsable color string falls back to the fixed color in the catch block
                // instead of failing the screen.
                color = Color.parseColor(mStatusColor);
            }catch (Exception e){
                color = 0xffee1308;
            }
            view.setBackgroundColor(color);//标题栏背景色
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    finish();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            setTitleBar(view);

        }

        // The status bar can only be colored from API 21, which also needs the
        // system-bar-background flag set first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(color);
        }

        loadUrl(mUrl);
    }

    @Override
    public String onMessageReceive(AppMessage appMessage) {
        // Only id 50100 gets a reply, built with code 1 and no payload; every other id returns
        // null.
        switch (appMessage.getMsgId()){
            case 50100:
                return MessageManager.getInstance(this).buildMessageReturn(1, null, null);
        }
        return null;
    }

    @Override
    public void sendMessageByWebModule(AppMessage appMessage) {
        // Passes the message on to the loaded page unchanged.
        sendMessageToH5(appMessage);
    }

    @Override
    public void onModuleMessage(ModuleMessage moduleMessage) {

    }

    @Override
    public String returnWebViewName() {
        return "external";
    }
}
