/*
 * Shows a PDF file named by the launching intent, styles its title and status bar from intent
 * extras, and can add a confirm button that stays disabled during a per-second countdown. onCreate
 * fixes the order: views are looked up first, then initData reads the extras, configures those
 * views and starts the countdown, then setListeners wires the clicks and loads the document from
 * filePath, which initData must already have set. The countdown runs through PdfHandler, which
 * decrements readTime once per second and enables the button at zero. Closing reports "0" and
 * confirming reports "1" to the callback registered under callbackId, when one was passed. The
 * download icon shares a copy of the file through a chooser.
 */
package com.jalvirex.account.v4.mobile.account.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.thinkive.framework.message.TkCallbackManager;
import com.android.jalvirex.framework.util.Log;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.android.jalvirex.framework.view.CustomButton;
import com.jalvirex.fxc.open.base.tools.StatusBarUtil;
import com.jalvirex.mobile.account.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class PDFActivity extends AppCompatActivity{
    private PDFView pdfViewPager;
    private String filePath;
    private TextView tvPdfTitle;
    private String mTitle;
    private RelativeLayout rlPdf;
    private ImageView ivPdfBack;
    private CustomButton btnPdfSigned;
    private String okBtnReadText;
    private PdfHandler mHandler;
    /**
     * Seconds left before the confirm button is enabled, read from the "readTime" extra with a
     * default of 0 and counted down by PdfHandler; zero or less means no countdown.
     */
    private int readTime=0;
    /**
     * Background of the confirm button while it counts down; replaced by the "okBtnReadBgColor"
     * extra when that value parses.
     */
    private int btColor = Color.parseColor("#d76e79");
    /**
     * Shared color for the title text, the back icon tint and the enabled confirm button
     * background; the "titleColor" extra overrides it, and a value that fails to parse keeps this
     * default.
     */
    private int ttColor = Color.parseColor("#c5272e");
    /**
     * Message code for one countdown tick; DELAY_TIME is the gap between ticks in milliseconds.
     */
    private static final int MSG_REDUCE_TIME=17;
    private static final int DELAY_TIME=1000;
    private ImageView btnPdfDownload;
    /**
     * Key handed to TkCallbackManager when the screen closes; when it is null no result is
     * reported.
     */
    private String callbackId;

    /**
     * Runs the countdown and holds the activity only weakly, so a tick still queued after the
     * activity is gone does nothing. Example with readTime 3: the first tick, sent without delay
     * by initData, shows "2s", one second later "1s", and one second after that the count reaches
     * 0, so the button is enabled about two seconds after start.
     */
    private static class PdfHandler extends Handler {
        private WeakReference<PDFActivity> weakReference;
        PdfHandler(WeakReference<PDFActivity> weakReference) {
            this.weakReference = weakReference;
        }
        @Override
        public void handleMessage(Message msg) {
            PDFActivity pdfActivity = weakReference.get();
            if (null != pdfActivity) {
                if (msg.what == MSG_REDUCE_TIME) {
                    pdfActivity.readTime --;
                    if (pdfActivity.readTime > 0) {
                        pdfActivity.btnPdfSigned.setText(String.valueOf(pdfActivity.readTime).concat("s"));
                        pdfActivity.mHandler.sendEmptyMessageDelayed(MSG_REDUCE_TIME, DELAY_TIME);
                    } else {
                        pdfActivity.btnPdfSigned.setText(pdfActivity.okBtnReadText);
                        // The enabled state uses ttColor, the title color, in place of the
                        // countdown color btColor.
                        pdfActivity.btnPdfSigned.setBgcDrawable(pdfActivity.ttColor, R.color.my_blue, 20,1);
                        pdfActivity.btnPdfSigned.setEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * Reports result to the registered callback before finishing; the back icon passes "0" and the
     * confirm button passes "1".
     */
    private void finishWithCallback(String result){
        if (this.callbackId != null) {
            TkCallbackManager.getInstance().excute(this.callbackId, result);
        }
        finish();
    }

    @NonNull
    private String shareInAndroidN() throws IOException {
        File oldFile_ = new File(filePath);
        StringBuilder dirSB = new StringBuilder();
        dirSB.append(getExternalFilesDir(null)).append("/shareData");
        String dirStr = dirSB.toString();
        File dir = new File(dirStr);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        StringBuilder fileSB = new StringBuilder();
        fileSB.append(getExternalFilesDir(null)).append("/shareData/").append(oldFile_.getName());
        String fileStr = fileSB.toString();
        File file = new File(fileStr);
        if (!file.exists()) {
            file.createNewFile();
        }
        copyFile(filePath, fileStr);

        return getFileUri(this, new File(fileStr));
    }

    /**
     * Streams the source into the destination in 1 KB chunks, truncating any existing destination.
     * Returns false, after logging, when the source is missing, is not a regular file or cannot be
     * read, or when any I/O step throws.
     */
    public boolean copyFile(String oldPathStr, String newPathStr) {
        try {
            File oldFile = new File(oldPathStr);
            if (!oldFile.exists()) {
                Log.e("copyFile:  oldFile not exist.");
                return false;
            } else if (!oldFile.isFile()) {
                Log.e("copyFile:  oldFile not file.");
                return false;
            } else if (!oldFile.canRead()) {
                Log.e("copyFile:  oldFile cannot read.");
                return false;
            }

            FileInputStream fileInputStream = new FileInputStream(oldPathStr);
            FileOutputStream fileOutputStream = new FileOutputStream(newPathStr);
            byte[] buffer = new byte[1024];
            int byteRead;
            while (-1 != (byteRead = fileInputStream.read(buffer))) {
                fileOutputStream.write(buffer, 0, byteRead);
            }
            fileInputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Builds a content URI through the FileProvider registered under the package name plus
     * ".open.fileprovider" and grants read access on it to one fixed external package. Returns
     * null when the file is null or does not exist.
     */
    public String getFileUri(Context context, File file) {
        if (file != null && file.exists()) {
            Uri uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".open.fileprovider", file);
            context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return uri.toString();
        }
        return null;
    }

    /**
     * Must run after initViews, because it writes into the views that method looks up. The title
     * bar is shown only when a non-empty title was passed.
     */
    public void initData() {
        mHandler=new PdfHandler(new WeakReference(this));
        Intent intent=getIntent();
        filePath = intent.getStringExtra("filePath");
        mTitle = intent.getStringExtra("title");
        String statusColor = intent.getStringExtra("statusColor");
        String backgroundColor = intent.getStringExtra("titleColor");
        String style = intent.getStringExtra("statusStyle");
        readTime = intent.getIntExtra("readTime",0);
        okBtnReadText = intent.getStringExtra("okBtnReadText");
        String bkBtnColor = intent.getStringExtra("okBtnReadBgColor");
        String bntIsVisible = intent.getStringExtra("isShowDownBtn");
        callbackId = intent.getStringExtra("callbackId");

        if(!TextUtils.isEmpty(mTitle)){
            tvPdfTitle.setText(mTitle);
            rlPdf.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(statusColor)){
            // Fallback when statusColor fails to parse; whichever color results is used for both
            // the status bar and the title bar.
            int color = Color.parseColor("#c5272e");
            try {
                color = Color.parseColor(statusColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // setStatusBarColor exists only from Lollipop, and the window must draw system bar
            // backgrounds for it to take effect; the title bar is colored on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(color);
            }
            rlPdf.setBackgroundColor(color);
        }

        if(!TextUtils.isEmpty(backgroundColor)){
            try {
                ttColor = Color.parseColor(backgroundColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
            tvPdfTitle.setTextColor(ttColor);
            ivPdfBack.setColorFilter(ttColor);
        }

        // The download and share icon is shown only when isShowDownBtn is exactly "1".
        if ("1".equals(bntIsVisible)){
            btnPdfDownload.setVisibility(View.VISIBLE);
        }


        // Dark status bar content is used unless statusStyle is exactly "0", so a missing value
        // also gives dark content.
        StatusBarUtil.setStatusBarDarkTheme(this, !TextUtils.equals("0", style));
        // The confirm button appears only when okBtnReadText is given; without it the screen can
        // be left only by going back.
        if (!TextUtils.isEmpty(okBtnReadText)) {
            btnPdfSigned.setVisibility(View.VISIBLE);
            btnPdfSigned.setText(okBtnReadText);
            if (readTime > 0) {
                if (!TextUtils.isEmpty(bkBtnColor)) {
                    try {
                        btColor = Color.parseColor(bkBtnColor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                btnPdfSigned.setBgcDrawable(btColor, R.color.my_blue, 20,1);
                // Stays disabled until PdfHandler counts readTime down to zero; the first tick is
                // sent without delay.
                btnPdfSigned.setEnabled(false);
                mHandler.sendEmptyMessage(MSG_REDUCE_TIME);
            } else {
                btnPdfSigned.setText(okBtnReadText);
                btnPdfSigned.setBgcDrawable(ttColor, R.color.my_blue, 20,1);
            }
        }
    }
    public void initViews() {
        pdfViewPager=findViewById(R.id.pdfViewPager);
        rlPdf=findViewById(R.id.rl_pdf);
        tvPdfTitle=findViewById(R.id.tv_pdf_title);
        ivPdfBack=findViewById(R.id.iv_pdf_back);
        btnPdfSigned=findViewById(R.id.fxc_kh_pdf_signed);
        btnPdfDownload = findViewById(R.id.iv_pdf_download);
    }
    /**
     * System back sets RESULT_CANCELED and reports "0", the same as the back icon.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        if (this.callbackId != null) {
            TkCallbackManager.getInstance().excute(this.callbackId, "0");
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fxc_kh_activity_pdf);
        initViews();
        initData();
        setListeners();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so none run after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (mHandler != null) {
            mHandler = null;
        }
    }


    public void setListeners() {
        ivPdfBack.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finishWithCallback("0");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // The document is loaded here, so filePath must already be set by initData. It opens on
        // the first page with vertical scrolling, double-tap zoom, no password and no scroll
        // handle; the page change and scroll listeners do nothing.
        pdfViewPager.fromFile(new File(filePath))
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {

                    }
                })

                .onPageScroll(new OnPageScrollListener() {
                    @Override
                    public void onPageScrolled(int page, float positionOffset) {

                    }
                })
                .enableAnnotationRendering(false)
                .password((String) null)
                .scrollHandle((ScrollHandle) null)
                .enableAntialiasing(true)
                .spacing(0)
                .load();
        btnPdfSigned.setOnClickListener(new View.OnClickListener(){

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finishWithCallback("1");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        btnPdfDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                try {
                    String fileUri = filePath;
                    // From Android N on, the file is shared through a FileProvider copy
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fileUri = shareInAndroidN();
                    }
                    // Sent with a generic application MIME type; the chooser title is the screen
                    // title, or empty when there is none. Any failure here, including a failed
                    // copy, is caught and only printed.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(fileUri));
                    shareIntent.setType("application/*");
                    startActivity(Intent.createChooser(shareIntent, TextUtils.isEmpty(mTitle) ? "" : mTitle));

                }catch (Exception e){
                    e.printStackTrace();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
