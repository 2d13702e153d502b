/*
 * Hosts an ID card capture screen on top of TkIDScannerBaseActivity. getCustomView inflates the
 * overlay, then onCreate applies the intent options, and images from the camera or the gallery
 * both reach onPictureTaken. With local OCR on, a background task recognizes the image and
 * showResult checks the card side and completeness. It then either returns the result and
 * finishes, or shows a blinking tip and restarts the preview; without local OCR the raw bytes go
 * to ImageState and the activity finishes. In auto-scan mode a scan line animates and a task on
 * the shared application handler shows a timeout notice; switching to take mode cancels both.
 */
package com.jalvirex.mobile.account.idscaner;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.thinkive.framework.JalvirexInitializer;
import com.pelrofen.idcardscan.sdk.ResultData;
import com.pelrofen.idcardscancaller.ScannerPictureUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.PictureUtils;

import java.io.File;

public class TkIDScannerActivity extends TkIDScannerBaseActivity implements View.OnClickListener {
    /**
     * 输入参数：图片存放的文件夹
     */
    public final static String EXTRA_KEY_IMAGE_FOLDER = "EXTRA_KEY_IMAGE_FOLDER";

    /**
     * 用于校验身份证信息完整
     */
    public final static String CHECK_COMPLETE = "checkComplete";
    /**
     * 输入参数：扫描需要在线OCR或者本地OCR
     */
    public final static String EXTRA_KEY_NEED_LOCAL_OCR = "needLocalOcr";
    /**
     * Read by getAppKey and handed to the base activity unchanged.
     */
    public final static String EXTRA_KEY_APP_KEY = "EXTRA_KEY_APP_KEY";
    /**
     * When this extra equals "phone", onCreate opens the gallery picker at once.
     */
    public final static String ABLUM_ACTION = "ABLUM_ACTION";
    /**
     * The value "1" makes the album button and its label visible; any other value, or none, leaves
     * them invisible but still laid out.
     */
    public final static String IS_ALBUM = "IS_ALBUM";
    /**
     * The value "1" shows the take-mode button; it also stops postDelayedTimeout from scheduling
     * the timeout notice.
     */
    public final static String IS_TAKE = "IS_TAKE";
    public final static String ORIENTATION_ID = "ORIENTATION_ID";// 4 人像面，5 国徽面
    /**
     * 读卡结果返回的类型，是ResultData还是String
     */
    public final static String EXTRA_KEY_RESULT_TYPE = "EXTRA_KEY_RESULT_TYPE";
    /**
     * onresult值ResultData类型
     */
    public final static int RESULT_TYPE_OCR = 0;
    /**
     * onresult值String类型
     */
    public final static int RESULT_TYPE_URL = 1;
    /**
     * onresult值
     */
    public final static String EXTRA_KEY_RESULT_DATA = "EXTRA_KEY_RESULT";

    public final static String EXTRA_KEY_TOP_TIPS = "topTips";

    public final static String EXTRA_KEY_BOTTOM_TIPS = "bottomTips";

    /**
     * Read as a boolean defaulting to true; false makes onCreate switch to take mode. It is also
     * written back into every result intent.
     */
    public final static String EXTRA_KEY_IS_AUTO_MODE = "scannerMode";
    /**
     * 主题色
     */
    public final static String MAIN_COLOR = "mainColor";

    /**
     * Milliseconds of auto-scan time before the timeout notice appears.
     */
    public final static long DEFAULT_TIMEOUT = 30000;

    private static final String TAG = "TkIDScannerActivity";

    // 用户等待时间
    private long timeout = DEFAULT_TIMEOUT;

    // 图片文件夹
    private String mImageFolder;

    private ImageView scanLine;

    private boolean isCheckComplete;

    private boolean needLocalOcr;

    private String is_take;

    private String mainColor;

    /**
     * Overwritten in getCustomView by the ORIENTATION_ID extra, so it can become null; showResult
     * compares it against "4" and "5".
     */
    private String orientation = "4";

    private String topTips;

    private View timeoutNotice;
    private TextView toastTips;

    private View mTopMasking;

    private TextView tvModelTips;

    private TextView tvScanMode;
    private TextView tvTakeMode;
    private Button btnTakePhoto;
    private ImageButton btnBack;
    private ImageButton btnAlbum;
    private ImageButton btnTake;
    private ImageButton btnScan;

    /**
     * Press background tinted with mainColor in onCreate; it marks whichever of the scan and take
     * buttons is the active mode.
     */
    private Drawable actionBtnBg;

    private String defFrontIDTopTips;
    private String defFrontIDBottomTips;
    private String defBackIDTopTips;
    private String defBackIDBottomTips;

    private View loadingLayout;

    private TextView tvTopTips;

    private ImageView scannerFrame;

    /**
     * Counts blink ticks; its parity picks the tip colour, and onFinish resets it to zero.
     */
    int blinkCount = 0;

    /**
     * Blinks the tip text for three seconds at 500 ms ticks, then hides it. Trace: the first tick
     * makes blinkCount 1, which is odd, so the text turns white; the second makes it 2, so the
     * text turns red, and so on.
     */
    private CountDownTimer timer = new CountDownTimer(3000, 500) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (++blinkCount % 2 == 0) {
                toastTips.setTextColor(Color.RED);
            } else {
                toastTips.setTextColor(Color.WHITE);
            }
        }

        @Override
        public void onFinish() {
            toastTips.setVisibility(View.GONE);
            blinkCount = 0;
        }
    };

    /**
     * Scheduled on the application-wide handler by postDelayedTimeout and removed whenever
     * scanning stops or the activity is destroyed.
     */
    private Runnable showTimeoutTask = new Runnable() {

        @Override
        public void run() {
            showTimeoutDialog();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored; request code 2 is the gallery request started
        // from onClick.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 2:
                    // 从相册返回
                    Bitmap bitmap = BitmapUtils.loadBitmapWithUri(TkIDScannerActivity.this, data.getData(), 800, 800);
                    if (bitmap != null) {
                        onPictureTaken(ScannerPictureUtils.Bitmap2Bytes(bitmap));
                    }
                    break;
            }
        }
    }

    /**
     * Builds an endless vertical sweep from the frame's window Y down to that Y plus the frame's
     * bottom minus 10. Example: a window Y of 200 and a bottom of 600 give a sweep from 200 to 790
     * every 3000 ms. Repeat count -1 means the animation repeats forever.
     */
    private Animation createScanAnim() {
        int location[] = new int[2];
        scannerFrame.getLocationInWindow(location);
        float startY = (float) location[1];
        float endY = (float) location[1] + scannerFrame.getBottom() - 10;
        Animation animationn = new TranslateAnimation(0, 0, startY, endY);

        animationn.setDuration(3000);
        animationn.setRepeatCount(-1);
        return animationn;
    }

    /**
     * Fills the default tip strings and uses the side-specific default only when no top tip was
     * set, then picks the frame image for the side and arms the timeout.
     */
    private void initScannerView(boolean isFront) {
        defFrontIDTopTips = getResources().getString(R.string.fxc_id_front_toptips);
        defFrontIDBottomTips = getResources().getString(R.string.fxc_id_front_bottomtips);
        defBackIDTopTips = getResources().getString(R.string.fxc_id_back_toptips);
        defBackIDBottomTips = getResources().getString(R.string.fxc_id_back_bottomtips);
        if (topTips == null) {
            topTips = isFront ? defFrontIDTopTips : defBackIDTopTips;
        }
        tvTopTips.setText(topTips);
        scannerFrame.setImageResource(isFront ? R.drawable.fxc_kh_new_photograph_main_bg_90 : R.drawable.fxc_kh_new_photograph_emblem_bg_90);
        postDelayedTimeout();
    }

    /**
     * Removing any pending task before posting keeps at most one timeout notice scheduled, so each
     * call restarts the full wait.
     */
    private void postDelayedTimeout() {
        if (!"1".equals(is_take)) {
            JalvirexInitializer.getInstance().getHandler().removeCallbacks(showTimeoutTask);
            JalvirexInitializer.getInstance().getHandler().postDelayed(showTimeoutTask, timeout);
        }
    }

    @Override
    protected String getAppKey() {
        return getIntent().getStringExtra(EXTRA_KEY_APP_KEY);
    }

    /**
     * Finds every overlay view and wires the click handlers here, so the fields must be set before
     * onCreate's own code runs after super.onCreate. Only ORIENTATION_ID "4" is treated as the
     * front side; any other value, including none, gives the back-side layout.
     */
    @Override
    protected View getCustomView() {
        View view = View.inflate(this, R.layout
                .fxc_kh_id_scan_customview, null);

        scannerFrame = (ImageView) view
                .findViewById(R.id.fxc_kh_photograph_main_bg);
        tvTopTips = (TextView) view.findViewById(R.id.tips1);
        tvModelTips = (TextView) view.findViewById(R.id.model_tip);
        toastTips = (TextView) view.findViewById(R.id.tv_toast_tips);
        btnBack = (ImageButton) view.findViewById(R.id.btn_back_id);
        btnAlbum = (ImageButton) view.findViewById(R.id.btn_album_id);
        btnTake = (ImageButton) view.findViewById(R.id.btn_take_id);
        btnScan = (ImageButton) view.findViewById(R.id.btn_scan_id);
        btnTakePhoto = (Button) view.findViewById(R.id.btn_takephoto);
        tvTakeMode = (TextView) view.findViewById(R.id.tv_take_mode);
        tvScanMode = (TextView) view.findViewById(R.id.tv_scan_mode);

        scanLine = (ImageView) view.findViewById(R.id.scanline);
        loadingLayout = view.findViewById(R.id.scanner_loading_layout);
        mTopMasking = view.findViewById(R.id.v_top_masking);

        btnBack.setOnClickListener(this);
        btnAlbum.setOnClickListener(this);
        btnTake.setOnClickListener(this);
        btnScan.setOnClickListener(this);
        btnTakePhoto.setOnClickListener(this);

        startScanAnimation();

        orientation = getIntent().getStringExtra(ORIENTATION_ID);

        initScannerView("4".equals(orientation));

        return view;

    }

    /**
     * Detection region in the overlay's coordinates. The top edge comes from the masking view's
     * height rather than the frame's top, and the bottom is that edge plus the frame height. If
     * the frame is not set yet, an all-zero rect is returned.
     */
    @Override
    protected Rect getDetectArea() {
        Rect area = new Rect();
        if (scannerFrame != null) {
            area.left = scannerFrame.getLeft();
            area.top = mTopMasking.getHeight();
            area.right = scannerFrame.getRight();
            area.bottom = area.top + scannerFrame.getHeight();
        }
        return area;
    }

    @Override
    protected String getImageFolder() {
        return mImageFolder;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        /*
         返回
         按钮*/
        if (id == R.id.btn_back_id) {
            finish();
        /*
         上传
         照片
         身份证扫描*/
        } else if (id == R.id.btn_album_id) {
            // Tries the media-store picker first and falls back to a generic image chooser when no
            // app handles ACTION_PICK; both use request code 2.
            Intent intentAlbum = new Intent(Intent.ACTION_PICK, null);
            intentAlbum.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            try {
                startActivityForResult(intentAlbum, 2);
            } catch (ActivityNotFoundException anf) {
                intentAlbum = new Intent(Intent.ACTION_GET_CONTENT);
                intentAlbum.setType("image/*");
                startActivityForResult(intentAlbum, 2);
            }
        /*
         拍照
         扫描切换*/
        } else if (id == R.id.btn_take_id) {
            // Switching to take mode only acts when auto mode is on. It restyles both buttons,
            // shows the shutter button, stops and hides the scan line, and drops the pending
            // timeout.
            if (isAutoMode) {
                tvTakeMode.setTextColor(Color.parseColor(mainColor));
                tvScanMode.setTextColor(Color.WHITE);
                btnTake.setBackgroundDrawable(actionBtnBg);
                btnScan.setBackgroundResource(R.drawable.fxc_kh_base_photograph_btn_bg);
                tvModelTips.setText("\u7136\u540e\u70b9\u51fb\u62cd\u7167");
                btnTakePhoto.setVisibility(View.VISIBLE);
                scanLine.setVisibility(View.GONE);
                if (scanLine.getAnimation() != null) {
                    scanLine.getAnimation().cancel();
                }
                scanLine.clearAnimation();
                JalvirexInitializer.getInstance().getHandler().removeCallbacks(showTimeoutTask);

                setAutoMode(false);
            }
        } else if (id == R.id.btn_scan_id) {
            // The reverse switch restarts the scan line and the timeout before auto mode is turned
            // back on.
            if (!isAutoMode) {
                tvTakeMode.setTextColor(Color.WHITE);
                tvScanMode.setTextColor(Color.parseColor(mainColor));
                btnTake.setBackgroundResource(R.drawable.fxc_kh_base_photograph_btn_bg);
                btnScan.setBackgroundDrawable(actionBtnBg);
                tvModelTips.setText("\u5373\u53ef\u81ea\u52a8\u626b\u63cf");
                btnTakePhoto.setVisibility(View.GONE);
                startScanAnimation();
                scanLine.setVisibility(View.VISIBLE);
                postDelayedTimeout();
                setAutoMode(true);
            }
        } else if (id == R.id.btn_takephoto) {
            takeMyPicture();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance is closed straight away instead of being restored.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        final Intent intent = getIntent();
        mImageFolder = intent.getStringExtra(EXTRA_KEY_IMAGE_FOLDER);
        if (!TextUtils.isEmpty(mImageFolder)) {
            File folder = new File(mImageFolder);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }
        isCheckComplete = intent.getBooleanExtra(CHECK_COMPLETE, false);
        needLocalOcr = intent.getBooleanExtra(EXTRA_KEY_NEED_LOCAL_OCR, false);

        String ablum_action = intent.getStringExtra(ABLUM_ACTION);

        String is_album = intent.getStringExtra(IS_ALBUM);

        is_take = intent.getStringExtra(IS_TAKE);

        mainColor = intent.getStringExtra(MAIN_COLOR);

        if (!TextUtils.isEmpty(ablum_action) && ablum_action.equals("phone")) {
            // performClick runs the same album path as a user tap, which needs the views set up
            // during super.onCreate.
            btnAlbum.performClick();
        }
        btnAlbum.setVisibility("1".equals(is_album) ? View.VISIBLE : View.INVISIBLE);
        btnTake.setVisibility("1".equals(is_take) ? View.VISIBLE : View.INVISIBLE);

        findViewById(R.id.tv_album).setVisibility("1".equals(is_album) ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.tv_take_mode).setVisibility("1".equals(is_take) ? View.VISIBLE : View.INVISIBLE);

        // The default colour must be set before the parseColor calls below, because parseColor
        // cannot read an empty or missing string.
        if (TextUtils.isEmpty(mainColor)) {
            mainColor = "#2F85FF";
        }

        // The frame, the scan line and the active-button background are all tinted with mainColor.
        Drawable frameDrawable = scannerFrame.getDrawable();
        frameDrawable = PictureUtils.setDrawableColor(frameDrawable, mainColor);
        scannerFrame.setImageDrawable(frameDrawable);

        Drawable scanLineDrawable = scanLine.getDrawable();
        scanLineDrawable = PictureUtils.setDrawableColor(scanLineDrawable, mainColor);
        scanLine.setImageDrawable(scanLineDrawable);

        actionBtnBg = getResources().getDrawable(R.drawable.fxc_kh_base_photograph_btn_bg_press);
        actionBtnBg = PictureUtils.setDrawableColor(actionBtnBg, mainColor);
        btnScan.setBackgroundDrawable(actionBtnBg);
        tvScanMode.setTextColor(Color.parseColor(mainColor));

        // Switching through a button click keeps the mode UI, the scan line and the timeout
        // consistent with manual mode.
        if (!intent.getBooleanExtra(EXTRA_KEY_IS_AUTO_MODE, true)) {
            btnTake.performClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != scanLine) {
            Animation animation = scanLine.getAnimation();
            if (null != animation) {
                animation.cancel();
                animation.reset();
            }
            scanLine.clearAnimation();
        }
        // The handler belongs to the application, so a task still pending there would otherwise
        // run after this screen is gone.
        JalvirexInitializer.getInstance().getHandler().removeCallbacks(showTimeoutTask);
    }

    @Override
    protected void onInitError(Integer errCode) {
        // Code 204 gets its own message and every other code shows "Error " plus the code. Neither
        // dialog can be cancelled, so the screen closes only through the OK button.
        if (errCode == 204) {
            new AlertDialog.Builder(this).setMessage("\u7f51\u7edc\u5f02\u5e38\uff01").setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }

            }).setCancelable(false).create().show();
        } else {
            new AlertDialog.Builder(this).setMessage("Error " + errCode).setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }

            }).setCancelable(false).create().show();
        }
    }

    @Override
    protected void onPictureTaken(final byte[] picData) {
        if (needLocalOcr) {
            // In auto mode, the timeout notice and its pending task are cleared while recognition
            // runs; onPostExecute re-arms the timeout afterwards.
            if (isAutoMode) {
                if (null != timeoutNotice) {
                    timeoutNotice.setVisibility(View.GONE);
                }
                JalvirexInitializer.getInstance().getHandler().removeCallbacks(showTimeoutTask);
            }
            new AsyncTask<Void, Void, ResultData>() {

                @Override
                protected void onPreExecute() {
                    loadingLayout.setVisibility(View.VISIBLE);
                    // Set on the UI thread before the background work starts, and cleared only by
                    // the delayed runnables below.
                    isRecognizing = true;
                }

                @Override
                protected ResultData doInBackground(Void... params) {
                    try {

                        Bitmap bitmap = PictureUtils.loadBitmapWithByte(picData);
                        if (bitmap == null) {
                            return null;
                        }
                        // Any failure while decoding or recognizing gives a null result, which
                        // onPostExecute shows as a failure tip.
                        return recPhoto(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(ResultData res) {
                    if (isAutoMode) {
                        postDelayedTimeout();
                    }

                    if (res != null) {
                        // A return of 1 means showResult already set the result and finished. Any
                        // other value was a rejection: the preview restarts and the loading layer
                        // is hidden 500 ms later.
                        if (1 != showResult(res)) {
                            restartPreview();

                            JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                    isRecognizing = false;
                                }
                            }, 500);

                        }
                    } else {
                        showMyToastTips("\u8bc6\u522b\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");

                        restartPreview();

                        JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                loadingLayout.setVisibility(View.GONE);
                                isRecognizing = false;
                            }
                        }, 500);
                    }
                }
            }.execute();

        } else {
            // Without local OCR the image bytes go through the ImageState singleton, and the
            // result intent carries only the mode flag.
            ImageState.getImageState().setImageBytes(picData);
            Intent intent = new Intent();
            intent.putExtra(EXTRA_KEY_IS_AUTO_MODE, isAutoMode);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected boolean onRecognizeResult(ResultData result) {
        return 1 == showResult(result);
    }

    /**
     * Returns 1 on success. It returns -1 for a front side when "4" was not requested, -2 for a
     * back side when "5" was not requested, and -3 when the completeness check fails. An
     * orientation other than "4" or "5" rejects both sides. Tips go through runOnUiThread so this
     * works on any thread.
     */
    private byte showResult(ResultData result) {
        Log.e(TAG, "showResult orientation imgType == " + orientation + result.isComplete());

        if (result.isFront() && !"4".equals(orientation)) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showMyToastTips("\u8bf7\u8bc6\u522b\u8eab\u4efd\u8bc1\u56fd\u5fbd\u9762");
                }
            });
            return -1;
        } else if (!result.isFront() && !"5".equals(orientation)) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showMyToastTips("\u8bf7\u8bc6\u522b\u8eab\u4efd\u8bc1\u4eba\u50cf\u9762");
                }
            });
            return -2;
        }

        final int complete = result.isComplete();
        // Only 1 and 0 pass the completeness check, and only when CHECK_COMPLETE was requested;
        // the failing value picks the tip text.
        if (isCheckComplete && complete != 1 && complete != 0) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showMyToastTips(getComoleteTips(complete));
                }
            });

            return -3;
        }

        // The result carries the OCR data, the OCR result type and the mode flag.
        Intent data = new Intent();
        data.putExtra(EXTRA_KEY_RESULT_DATA, result);
        data.putExtra(EXTRA_KEY_RESULT_TYPE, RESULT_TYPE_OCR);
        data.putExtra(EXTRA_KEY_IS_AUTO_MODE, isAutoMode);
        setResult(RESULT_OK, data);
        finish();

        return 1;
    }

    /**
     * A tip that arrives while another is still visible is dropped, not queued.
     */
    protected void showMyToastTips(String content) {
        if (toastTips.getVisibility() == View.GONE) {
            toastTips.setText(content);
            toastTips.setVisibility(View.VISIBLE);
            timer.start();
        }
    }

    /**
     * Values -1 to -4 each get their own message; any other value falls back to a general message.
     */
    private String getComoleteTips(int tipIndex) {
        if (tipIndex == -1) {
            return "\u56fe\u50cf\u6709\u906e\u6321";
        } else if (tipIndex == -2) {
            return "\u5934\u50cf\u6709\u53cd\u5149";
        } else if (tipIndex == -3) {
            return "\u56fd\u5fbd\u6709\u906e\u6321";
        } else if (tipIndex == -4) {
            return "\u5934\u50cf\u6709\u906e\u6321";
        }
        return "\u8bf7\u4e0d\u8981\u906e\u6321\u8eab\u4efd\u8bc1";
    }

    private void showTimeoutDialog() {
        // The notice views are looked up and wired once, on first display, and reused afterwards.
        if (timeoutNotice == null) {
            timeoutNotice = findViewById(R.id.timeout_notice);
            View continueScan = findViewById(R.id.continue_scan);
            TextView continueToTake = (TextView) findViewById(R.id.continue_to_take);
            if (!TextUtils.isEmpty(mainColor)) {
                continueToTake.setTextColor(Color.parseColor(mainColor));
            }
            continueScan.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    timeoutNotice.setVisibility(View.GONE);
                    // Continuing to scan hides the notice and starts a fresh full timeout.
                    postDelayedTimeout();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            continueToTake.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    timeoutNotice.setVisibility(View.GONE);
                    // Continuing with a photo goes through the take-mode switch, which also
                    // cancels the timeout.
                    btnTake.performClick();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        }

        timeoutNotice.setVisibility(View.VISIBLE);
    }

    private void startScanAnimation() {
        // Waits for a layout pass, because the frame's window position and bottom used by
        // createScanAnim are only valid after layout.
        scanLine.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 防止重复回调
                scanLine.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Animation animation = scanLine.getAnimation();
                // An existing animation is reset and restarted rather than replaced.
                if (null != animation) {
                    animation.cancel();
                    animation.reset();
                } else {
                    animation = createScanAnim();
                    scanLine.setAnimation(animation);
                }
                animation.startNow();
            }
        });
    }
}
