/*
 * Collects a handwritten signature on a SignaturePad and returns it to the caller through
 * setCallbackResult, either as a JSON object holding a base64 image data URI or as null when the
 * user backs out. onCreate lets the "showInfo" and "mainColor" intent extras replace the default
 * prompt and tint, then tints the buttons. findViews, initViews and setListeners wire the widgets,
 * and the pad's sign and clear events enable or disable both buttons.
 */
package com.jalvirex.account.v4.mobile.account.activitys;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.jalvirex.account.v4.android.widget.signaturepad.SignaturePad;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.mobile.account.R;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手写签名页面，签名完成后以 base64 图片回调结果
 */
public class TKPureSignatureActivity extends OpenAcBaseActivity {

    private SignaturePad  mSignaturePad;
    private Button        mComplete;
    private ImageView     mClear;
    private TextView      mTvShowInfo;

    /**
     * Parsed with Html.fromHtml in initViews, so the font tag renders one word in black; a
     * non-empty "showInfo" extra replaces this whole string, markup included.
     */
    private String showInfo = "请在下列空白区域，使用<font color=\"#000000\">正楷</font>，签署你的姓名";

    /**
     * Hex color string handed to PictureUtils.setDrawableColor; a non-empty "mainColor" intent
     * extra overrides it.
     */
    private String      mainColor     = "#2772FE";// 颜色

    /**
     * Dereferences mComplete and mClear, so findViews must already have assigned them when this
     * runs from onCreate.
     */
    private void initMainColor() {
        Drawable rDrawable = this.getResources().getDrawable(R.drawable.fxc_kh_signature_commit_btn);
        rDrawable = PictureUtils.setDrawableColor(rDrawable, mainColor);
        mComplete.setBackground(rDrawable);

        Drawable leftSideDrawable = this.getResources().getDrawable(R.drawable.fxc_kh_signature_clear);
        leftSideDrawable = PictureUtils.setDrawableColor(leftSideDrawable, mainColor);
        mClear.setImageDrawable(leftSideDrawable);
    }

    @Override
    protected void findViews() {
        mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        mComplete = (Button) findViewById(R.id.btn_signature_complete);
        mClear = (ImageView) findViewById(R.id.image_signature_clear);
        mTvShowInfo = (TextView) findViewById(R.id.tv_show_info);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onBackPressed();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fxc_kh_activity_signature;
    }

    @Override
    protected void initViews() {
        mTvShowInfo.setText(Html.fromHtml(showInfo));
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Reports null after the base back handling, so the caller can tell a cancelled signature
        // from a completed one.
        setCallbackResult(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tempStr = getIntent().getStringExtra("showInfo");
        // TextUtils.isEmpty treats null and "" alike, so a missing or empty extra keeps the
        // default prompt.
        if(!TextUtils.isEmpty(tempStr)){
            showInfo = tempStr;
        }
        tempStr = getIntent().getStringExtra("mainColor");
        if(!TextUtils.isEmpty(tempStr)){
            mainColor=tempStr;
        }
        // Runs after both extras are read, so the tint uses the overridden color when one was
        // supplied.
        initMainColor();
    }

    @Override
    protected void setListeners() {
        mComplete.setOnClickListener(new View.OnClickListener() {//完成
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // An empty pad only shows a tip and leaves the page open, so no result is sent.
                if (mSignaturePad.isEmpty()) {
                    Common.tips(TKPureSignatureActivity.this, "请签字确认！");
                } else {
                    JSONObject result = new JSONObject();
                    try {
                        Bitmap bitmap = mSignaturePad.getSignatureBitmap();
                        // If no bitmap comes back, or put throws JSONException, the result is
                        // still sent as an empty JSON object with no "signatureBase64" key.
                        if (bitmap != null) {
                            // Prefixes the encoded bitmap with a JPEG data URI header so the value
                            // can be used directly as an image source.
                            String signStr = "data:image/jpg;base64,"+BitmapUtils.bitmapToBase64(bitmap);
                            result.put("signatureBase64", signStr);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The result is stored before finish so the caller receives it when this page
                    // closes.
                    setCallbackResult(result);
                    finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mClear.setOnClickListener(new View.OnClickListener() {//清除
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                mSignaturePad.clear();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                // Both buttons follow the pad: onSigned enables them and onClear disables them, so
                // Complete is unusable while nothing is drawn.
                mComplete.setEnabled(true);
                mClear.setEnabled(true);
            }

            @Override
            public void onClear() {
                mComplete.setEnabled(false);
                mClear.setEnabled(false);
            }
        });
    }

}
