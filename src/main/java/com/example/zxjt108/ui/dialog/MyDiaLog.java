/*
 * A two-button confirm dialog whose title, message, button labels, optional image and
 * single-button mode are set through chained setters before it is first shown. onCreate inflates
 * layout_bg_dialog, looks up the views, copies the stored values into them, then attaches click
 * handlers that forward to an OnClickBottomListener. Because the values are copied only in
 * onCreate, setter calls after that do not change what is displayed. The message text size and
 * color and both button colors are fixed in the constructor.
 */
package com.example.zxjt108.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.zxjt108.base.widget.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class MyDiaLog extends Dialog {

    private final float messagetextsize;
    private final int messagetextcolor;
    private final int positivecolor;
    private final int negtivecolor;
    private Button bt_negtive;
    private Button bt_positive;
    private TextView tv_title;
    private TextView tv_message;
    private ImageView iv_image;
    private View view_column_line;
    Context  context;
    private String positive;
    private String negtive;
    private String title;
    private String message;
    /**
     * -1 means no image: initData hides the ImageView unless a resource id other than -1 was set.
     */
    private int imageResId = -1;
    /**
     * When true, initData hides the negative button and the column divider so only the positive
     * button remains.
     */
    private boolean isSingle = false;
    public OnClickBottomListener onClickBottomListener;

    public MyDiaLog(Context context,   float messagetextsize, int messagetextcolor, int positivecolor, int negtivecolor, String positive, String negtive) {
        super(context, R.style.openaccount_CustomDialog);
        this.context = context;
        this.messagetextsize = messagetextsize;
        this.messagetextcolor = messagetextcolor;
        this.positivecolor = positivecolor;
        this.negtivecolor = negtivecolor;
        this.positive = positive;
        this.negtive = negtive;

    }
    /**
     * Leaves positive and negtive null, so initData falls back to the default confirm and cancel
     * labels.
     */
    public MyDiaLog(Context context,   float messagetextsize, int messagetextcolor, int positivecolor, int negtivecolor) {
        super(context, R.style.openaccount_CustomDialog);
        this.context = context;
        this.messagetextsize = messagetextsize;
        this.messagetextcolor = messagetextcolor;
        this.positivecolor = positivecolor;
        this.negtivecolor = negtivecolor;

    }

    private void initData() {
        // An empty or null title hides the title view rather than leaving blank space.
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
            tv_title.setVisibility(View.VISIBLE);
        } else {
            tv_title.setVisibility(View.GONE);
        }
        // Size and color are applied only with a non-empty message; otherwise the message view
        // keeps the layout's text and styling.
        if (!TextUtils.isEmpty(message)) {
            tv_message.setText(message);
            tv_message.setTextSize(messagetextsize);
            tv_message.setTextColor(messagetextcolor);
        }
        // Both branches apply positivecolor, and only the label differs, falling back to a fixed
        // default when positive is empty.
        if (!TextUtils.isEmpty(positive)) {
            bt_positive.setText(positive);
            bt_positive.setTextColor(positivecolor);
        } else {
            bt_positive.setTextColor(positivecolor);
            bt_positive.setText("确定");
        }
        if (!TextUtils.isEmpty(negtive)) {
            bt_negtive.setText(negtive);
            bt_negtive.setTextColor(negtivecolor);
        } else {
            bt_negtive.setText("取消");
            bt_negtive.setTextColor(negtivecolor);
        }
        if (imageResId != -1) {
            iv_image.setImageResource(imageResId);
            iv_image.setVisibility(View.VISIBLE);
        } else {
            iv_image.setVisibility(View.GONE);
        }
        if (isSingle) {
            view_column_line.setVisibility(View.GONE);
            bt_negtive.setVisibility(View.GONE);
        } else {
            bt_negtive.setVisibility(View.VISIBLE);
            view_column_line.setVisibility(View.VISIBLE);
        }
    }
    /**
     * The listener field is read at click time, so setOnClickBottomListener still takes effect
     * after showing; neither click handler dismisses the dialog itself.
     */
    private void initEvent() {
        bt_negtive.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onNegtiveClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        bt_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
    private void initView() {
        bt_negtive = (Button) findViewById(R.id.negtive);
        bt_positive = (Button) findViewById(R.id.positive);
        tv_title = (TextView) findViewById(R.id.title);
        tv_message = (TextView) findViewById(R.id.message);
        iv_image = (ImageView) findViewById(R.id.image);
        view_column_line = findViewById(R.id.column_line);
    }
    public int getImageResId() {
        return imageResId;
    }
    public String getMessage() {
        return message;
    }
    public String getNegtive() {
        return negtive;
    }
    public String getPositive() {
        return positive;
    }
    public String getTitle() {
        return title;
    }
    public boolean isSingle() {
        return isSingle;
    }

    /**
     * initView must run first because initData and initEvent use the view fields it fills, and
     * onCreate runs before the dialog is first displayed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bg_dialog);
        initView();
        initData();
        initEvent();
    }
    /**
     * Setters return this for chaining and only store values, which reach the views when onCreate
     * runs.
     */
    public MyDiaLog setImageResId(int imageResId) {
        this.imageResId = imageResId;
        return this;
    }
    public MyDiaLog setMessage(String message) {
        this.message = message;
        return this;
    }
    public MyDiaLog setNegtive(String negtive) {
        this.negtive = negtive;
        return this;
    }
    public MyDiaLog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }
    public MyDiaLog setPositive(String positive) {
        this.positive = positive;
        return this;
    }
    public MyDiaLog setSingle(boolean single) {
        isSingle = single;
        return this;
    }
    public MyDiaLog setTitle(String title) {
        this.title = title;
        return this;
    }
    @Override
    public void show() {
        super.show();
    }
    /**
     * Receives bottom-button clicks from the handlers attached in initEvent.
     */
    public interface OnClickBottomListener {
        void onNegtiveClick();
        void onPositiveClick();
    }
}
