/*
 * Displays a file named in the intent extras, either in a PDF view or, for other suffixes, through
 * ReaderViewManager, under a colored header with an optional confirm button. onCreate picks the
 * layout, then binds views, reads extras into fields and colors, attaches click listeners and
 * loads the file, in that order because each step reads what the one before it set. When a read
 * time is given, the main-thread handler counts it down once per second and keeps the confirm
 * button disabled until it reaches zero. Leaving through a back control or the confirm button
 * reports a flag to the callback registered under the passed id, then finishes.
 */
package com.android.jalvirex.framework.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jalvirex.framework.R;
import com.android.thinkive.framework.ReaderViewManager;
import com.android.thinkive.framework.message.TkCallbackManager;
import com.android.jalvirex.framework.view.CustomButton;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.File;

public class TkReaderActivity extends Activity {

    private PDFView pdfViewPager;
    private String filePath;
    private RelativeLayout rlPdf;
    /**
     * Colors the status bar and header background, and is the fallback for both button backgrounds
     * when their extras are empty.
     */
    private int statusColorInt;
    private int okBtnReadTextColorInt;
    private int okBtnReadTimerTextColorInt;
    private int okBtnReadBgColorInt;
    private int okBtnReadTimerBgColorInt;
    private TextView tvPdfTitle;
    //图标
    private TextView ivPdfBackIcon;
    //文字
    private TextView ivPdfBackText;
    //页码
    private TextView tvPageindex;
    //回调id
    private String mCallbackId;
    //确认按钮
    private CustomButton btnPdfSigned;
    //确认按钮文字
    private String okBtnReadText;
    //倒计时时间
    private int readTime = 0;
    //延时时间1s
    private static final int DELAY_TIME = 1000;

    private String suffix;

    private FrameLayout mParentView;

    private static final int MSG_REDUCE_TIME = 0x11;

    /**
     * Each message takes one second off readTime. With readTime 3, the immediate message from
     * initData shows "text  (2)", one second later "text  (1)", and the next one drops it to 0,
     * restoring the plain label and read colors and enabling the button. A start value of 1
     * enables the button on the first message.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REDUCE_TIME) {
                readTime--;
                if (readTime > 0) {
                    btnPdfSigned.setText(okBtnReadText + "  (" + readTime + ")");
                    mHandler.sendEmptyMessageDelayed(MSG_REDUCE_TIME, DELAY_TIME);
                } else {

                    btnPdfSigned.setText(okBtnReadText);
                    btnPdfSigned.setTextColor(okBtnReadTextColorInt);
                    btnPdfSigned.setBgcDrawable(okBtnReadBgColorInt, okBtnReadBgColorInt, 20.0F, 1);
                    btnPdfSigned.setEnabled(true);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            okBtnReadText = bundle.getString("okBtnReadText");
        }
        // The layout with the confirm button is used only when a button label was passed; initData
        // checks the same label to decide whether the button is shown.
        if (!TextUtils.isEmpty(okBtnReadText)) {
            setContentView(R.layout.tk_framework_activity_pdf1);
        } else {
            setContentView(R.layout.tk_framework_activity_pdf);
        }
        // Order matters: initData writes into the views bound here, and load needs filePath and
        // suffix, which initData sets.
        initViews();
        initData();
        setListeners();
        load();
    }

    private void load() {
        // A missing or empty suffix, or "pdf" in any letter case, goes to PDFView; any other
        // suffix hides PDFView and lets ReaderViewManager render into the parent frame.
        if (!TextUtils.isEmpty(suffix) && !"pdf".equalsIgnoreCase(suffix)) {
            pdfViewPager.setVisibility(View.GONE);
            ReaderViewManager.getInstance().fromFilePath(filePath).loadTo(this, mParentView);
        } else {
            pdfViewPager.setVisibility(View.VISIBLE);

            // Scrolls vertically from the first page with no password and no scroll handle; page
            // changes update the page counter.
            pdfViewPager.fromFile(new File(filePath)) //设置pdf文件地址
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .onPageChange(new OnPageChangeListener() { //设置翻页监听
                        @Override
                        public void onPageChanged(int page, int pageCount) {
                            setPageIndex(page, pageCount);
                        }
                    })
                    .onPageScroll(new OnPageScrollListener() { //设置滚动监听
                        @Override
                        public void onPageScrolled(int page, float positionOffset) {

                        }
                    })
                    .enableAnnotationRendering(true)
                    .password((String) null)
                    .scrollHandle((ScrollHandle) null)
                    .enableAntialiasing(true)
                    .spacing(0)
                    .load();
        }
    }

    /**
     * Returns -1 when the string is empty or fails to parse, so callers treat -1 as "no color
     * given". A string starting with "#f" has its first 'f' swapped for 'e' before parsing, so
     * "#ff0000" is parsed as "#ef0000". A lone "#" fails on the second-character check and is
     * caught the same way.
     */
    private int parseColor(String colorStr) {
        int color = -1;
        if (!TextUtils.isEmpty(colorStr)) {
            try {
                if (colorStr.charAt(0) == '#' && colorStr.charAt(1) == 'f') {
                    colorStr = colorStr.replaceFirst("f", "e");
                }
                color = Color.parseColor(colorStr);
            } catch (Exception e) {
                // 无法解析时返回 -1
            }
        }
        return color;
    }

    /**
     * Sends nothing when no callback id was passed; the back controls send "0" and the confirm
     * button sends "1".
     */
    private void postMsgToH5(String flag) {
        if (!TextUtils.isEmpty(mCallbackId)) {
            Intent intent = new Intent();
            intent.putExtra("flag", flag);
            TkCallbackManager.getInstance().excute(mCallbackId, intent, null);
        }
    }

    @SuppressLint("SetTextI18n")
    private void setPageIndex(int page, int pageCount) {
        // PDFView pages are zero-based, so page 0 of 12 shows as "1/12".
        tvPageindex.setText((page + 1) + "/" + pageCount);
    }

    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        mCallbackId = bundle.getString("callbackId");
        filePath = bundle.getString("filePath");
        String titleValue = bundle.getString("title");
        String colorValue = bundle.getString("titleColor");
        String statusValue = bundle.getString("statusColor");
        String mode = bundle.getString("btnMode");
        // getInt yields 0 when the extra is absent, and 0 skips the countdown.
        readTime = bundle.getInt("readTime");
        suffix= bundle.getString("suffix");

        String okBtnReadTextColorValue = bundle.getString("okBtnReadTextColor");
        String okBtnReadTimerTextColorValue = bundle.getString("okBtnReadTimerTextColor");
        String okBtnReadBgColorValue = bundle.getString("okBtnReadBgColor");
        String okBtnReadTimerBgcolorValue = bundle.getString("okBtnReadTimerBgColor");

        // The header is made visible whether or not a title was passed; only the title text
        // depends on it.
        if (!TextUtils.isEmpty(titleValue)) {
            rlPdf.setVisibility(View.VISIBLE);
            tvPdfTitle.setText(titleValue);
        } else {
            rlPdf.setVisibility(View.VISIBLE);
        }

        statusColorInt = parseColor(statusValue);
        // A fixed fallback is used when statusColor is missing or unparsable.
        if (statusColorInt == -1) {
            statusColorInt = 0xff3e6193;
        }
        if (TextUtils.isEmpty(okBtnReadTextColorValue)) {
            // Both text colors default to the same fixed string, which also goes through
            // parseColor's "#f" rewrite.
            okBtnReadTextColorInt = parseColor("#ff0000");
        } else {
            okBtnReadTextColorInt = parseColor(okBtnReadTextColorValue);
        }
        if (TextUtils.isEmpty(okBtnReadTimerTextColorValue)) {
            okBtnReadTimerTextColorInt = parseColor("#ff0000");
        } else {
            okBtnReadTimerTextColorInt = parseColor(okBtnReadTimerTextColorValue);

        }
        // Empty background extras reuse the status color, so the button matches the header by
        // default.
        if (TextUtils.isEmpty(okBtnReadBgColorValue)) {
            okBtnReadBgColorInt = statusColorInt;
        } else {
            okBtnReadBgColorInt = parseColor(okBtnReadBgColorValue);
        }
        if (TextUtils.isEmpty(okBtnReadTimerBgcolorValue)) {
            okBtnReadTimerBgColorInt = statusColorInt;
        } else {
            okBtnReadTimerBgColorInt = parseColor(okBtnReadTimerBgcolorValue);

        }

        //倒计时背景色降低约10%不透明度
        okBtnReadTimerBgColorInt = okBtnReadTimerBgColorInt & 0xe5ffffff;

        // Coloring the status bar needs API 21; on older versions only the header gets
        // statusColorInt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(statusColorInt);
        }

        rlPdf.setBackgroundColor(statusColorInt);
        // The title and back-text colors change only when titleColor parses; otherwise the
        // layout's own colors stay.
        int colorInt = parseColor(colorValue);
        if (colorInt != -1) {
            tvPdfTitle.setTextColor(colorInt);
            ivPdfBackText.setTextColor(colorInt);
        }

        // btnMode "1" shows only the back icon, "2" shows the icon and the text, and any other
        // value, including none, shows only the text.
        if ("1".equals(mode)) {
            ivPdfBackIcon.setVisibility(View.VISIBLE);
            ivPdfBackText.setVisibility(View.GONE);
        } else if ("2".equals(mode)) {
            ivPdfBackIcon.setVisibility(View.VISIBLE);
            ivPdfBackText.setVisibility(View.VISIBLE);
        } else {
            ivPdfBackIcon.setVisibility(View.GONE);
            ivPdfBackText.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(okBtnReadText)) {
            btnPdfSigned.setVisibility(View.VISIBLE);
            btnPdfSigned.setText(okBtnReadText);
            // A positive read time starts the button disabled in the timer colors and sends the
            // first tick at once rather than after one second.
            if (readTime > 0) {
                btnPdfSigned.setTextColor(okBtnReadTimerTextColorInt);
                btnPdfSigned.setBgcDrawable(okBtnReadTimerBgColorInt, okBtnReadTimerBgColorInt, 20.0F, 1);
                btnPdfSigned.setEnabled(false);
                mHandler.sendEmptyMessage(MSG_REDUCE_TIME);
            } else {
                btnPdfSigned.setText(okBtnReadText);
                btnPdfSigned.setTextColor(okBtnReadTextColorInt);
                btnPdfSigned.setBgcDrawable(okBtnReadBgColorInt, okBtnReadBgColorInt, 20.0F, 1);
            }
        }
    }

    protected void initViews() {
        mParentView = findViewById(R.id.fl_parentview);
        pdfViewPager = findViewById(R.id.pdfViewPager);
        rlPdf = findViewById(R.id.rl_pdf);
        tvPdfTitle = findViewById(R.id.tv_pdf_title);
        ivPdfBackIcon = findViewById(R.id.iv_pdf_back_icon);
        ivPdfBackText = findViewById(R.id.iv_pdf_back_text);
        tvPageindex = findViewById(R.id.tv_pageindex);
        // All later steps use these fields, so every lookup must succeed in whichever layout
        // onCreate set.
        btnPdfSigned = findViewById(R.id.fxc_kh_pdf_signed);
    }

    @Override
    protected void onDestroy() {
        // Runs whether or not ReaderViewManager was used for this file.
        ReaderViewManager.getInstance().destroy();
        super.onDestroy();
    }


    protected void setListeners() {
        ivPdfBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both back controls report "0" before closing, the same as declining.
                postMsgToH5("0");
                finish();
            }
        });

        ivPdfBackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postMsgToH5("0");
                finish();
            }
        });

        //确认按钮点击
        btnPdfSigned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm reports "1". It can be clicked only after the countdown enables it, or
                // at once when no positive read time was set.
                postMsgToH5("1");
                finish();
            }
        });
    }
}
