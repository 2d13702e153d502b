/*
 * Runs the camera scanning screen. It shows the live preview under a dimmed mask with a rounded
 * cutout, and switches between a scanning state and a result state, which shows the recognized
 * title and number over a blurred still frame. doInflateView binds the views, doActivityCreated
 * wires the listeners, and doResume starts the preview through the permission-gated startPreview.
 * When recognition finishes, the presenter calls showResult. Tapping the mask then goes back to
 * scanning, and the confirm button returns the number to the caller. Tracking events record
 * opening, success, cancel and confirm, and the last two carry the rescan count.
 */
package com.norlatix.ocr;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlatix.camera.CameraManager;
import com.norlatix.camera.Preview;
import com.norlatix.common.autosave.AutoSaveMarkers;
import com.norlatix.common.base.Presenter;
import com.norlatix.common.base.pub.BaseFragment;
import com.norlatix.common.component.SimpleDialogFragment;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.MiuiUtils;
import com.norlatix.common.util.WalletLogger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.common.utils.NavigationBarUtils;
import com.xiaomi.jr.permission.GrantState;
import com.xiaomi.jr.permission.NeedPermission;

import java.util.HashMap;
import java.util.Map;

public class OCRFragment extends BaseFragment implements OCRContract.View, AutoSaveMarkers {
    private static final String TAG = "OCRFragment";

    private static final String EVENT_CATEGORY = "ocr";
    private static final String EVENT_OPENED = "ocr.opened";
    private static final String EVENT_SUCCESS = "ocr.success";

    private static final String EVENT_USER_CANCEL = "ocr.user_cancel";

    private static final String EVENT_USER_CONFIRM = "ocr.user_confirm";
    private static final String KEY_RESULT = "result";
    private static final String RESULT_SUCCESS = "success";

    private static final String RESULT_FAILED = "failed";
    private static final String KEY_RESTART = "restart";

    private Preview preview = null;
    private PreviewMaskView maskView = null;
    private ImageView maskBorder = null;

    private ImageButton infoButton = null;
    private TextView scanInfoText = null;
    private ViewGroup bankcardInfoContainer = null;
    private TextView bankTitle = null;
    private TextView bankNumber = null;

    private TextView scanBankcardTip = null;
    private ViewGroup flashContainer = null;
    private ImageButton flashButton = null;

    private Button nextButton = null;
    private SimpleDialogFragment infoDialog = null;

    /**
     * Bounds of maskBorder in its parent. The layout listener refreshes them and hands them to
     * maskView, so the cutout lines up with the border image.
     */
    private RectF maskRect = null;

    /**
     * Window flags captured in doAttach before the navigation-bar flags are added. doDetach
     * compares against them to decide what to clear.
     */
    private int savedNavFlags = 0;
    /**
     * Set before startPreview is called and cleared once its body runs. While it stays set,
     * another resume does not call startPreview again.
     */
    private boolean permissionRequested = false;
    /**
     * Number of times the user tapped the mask to rescan. It is sent as the restart value with the
     * confirm and cancel events.
     */
    private int restartCount = 0;

    /**
     * Pushes the flash control and the confirm button up by the navigation bar height, because
     * doAttach makes that bar translucent on the same version check. It adds to the current
     * margins, so each call stacks another bar height; it is called only once, from
     * doActivityCreated.
     */
    private void applyNavBarInset() {
        if (MiuiUtils.getVersionCode() >= 10) {
            int height = NavigationBarUtils.getNavigationBarHeight(getActivity());
            ((RelativeLayout.LayoutParams) flashContainer.getLayoutParams()).bottomMargin += height;
            ((RelativeLayout.LayoutParams) nextButton.getLayoutParams()).bottomMargin += height;
        }
    }

    private void showInfoDialog() {
        // The dialog is built once and reused on later taps. Only its first creation attaches the
        // button listener.
        if (infoDialog == null) {
            infoDialog = new SimpleDialogFragment.Builder(1)
                    .setTitle(getString(R.string.norlatix_ocr_info_dialog_title))
                    .setMessage(getResources().getText(R.string.norlatix_ocr_info_dialog_content))
                    .setCancelable(true)
                    .create();
            infoDialog.setPositiveButton(R.string.norlatix_ocr_info_dialog_button_text, (dialog, id) -> {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialog, id);
            });
        }

        // The dialog is shown only while the fragment is resumed and has a fragment manager.
        // Otherwise the tap does nothing.
        if (isResumed() && getFragmentManager() != null) {
            infoDialog.show(getFragmentManager(), null);
        }
    }

    /**
     * Puts the screen back into scanning mode. It clears the blurred still, shows the scan hint,
     * and hides the result and the confirm button.
     */
    private void switchToPreview() {
        WalletLogger.debug(TAG, "switchToPreview");
        maskView.setMaskImage(null);
        scanInfoText.setVisibility(View.VISIBLE);
        bankcardInfoContainer.setVisibility(View.GONE);
        scanBankcardTip.setText(R.string.norlatix_scan_bankcard_tip);
        nextButton.setVisibility(View.GONE);
        // The flash control is only ever made visible here, and only when the device reports a
        // camera flash.
        if (((OCRPresenter)getPresenter()).hasFlash()) {
            flashContainer.setVisibility(View.VISIBLE);
        }
    }

    ///////////////// Framework functions /////////////////////

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);

        // Runs on every layout of the border view, so the cutout follows the border when it moves
        // or resizes. The mask draws nothing until this first sets a rect.
        maskBorder.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                maskRect = new RectF(left, top, right, bottom);
                maskView.setMaskRect(maskRect);
            }
        });

        maskView.setOnClickListener((View v) -> {
            // A tap only restarts scanning when the presenter is not previewing, which means a
            // result is showing. Taps during a live scan are ignored apart from tracking.
            if (!((OCRPresenter) getPresenter()).isPreviewing()) {
                switchToPreview();
                ((OCRPresenter) getPresenter()).resumePreview();
                restartCount++;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        infoButton.setOnClickListener((View v) -> {
            showInfoDialog();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        flashButton.setOnClickListener((View v) -> {
            ((OCRPresenter) getPresenter()).toggleFlash();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Confirming sends the number shown on screen back under the key "result" with RESULT_OK,
        // then closes the screen.
        nextButton.setOnClickListener((View v) -> {
            Map<String, String> map = new HashMap<>();
            map.put(KEY_RESTART, String.valueOf(restartCount));
            TrackingUtils.recordEvent(EVENT_CATEGORY, EVENT_USER_CONFIRM, map);

            Bundle bundle = new Bundle();
            bundle.putString(KEY_RESULT, (String) bankNumber.getText());
            setResult(Activity.RESULT_OK, bundle);
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Connects the preview surface to the shared CameraManager instance, which the presenter
        // also drives.
        preview.setSurfaceCallback(CameraManager.getInstance().getSurfaceCallback());
        applyNavBarInset();
    }

    @Override
    public void doAttach(Activity activity) {
        super.doAttach(activity);
        // On this version check, the current flags are saved first so doDetach can roll back only
        // what this method added.
        if (MiuiUtils.getVersionCode() >= 10)  {
            WalletLogger.debug(TAG, "opt miui 12 navigation bar");
            Window window =getActivity().getWindow();
            savedNavFlags = window.getAttributes().flags;
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    public void doBackPressed() {
        // Leaving with back counts as a cancel, reported together with how many rescans happened.
        super.doBackPressed();
        Map<String, String> map = new HashMap<>();
        map.put(KEY_RESTART, String.valueOf(restartCount));
        TrackingUtils.recordEvent(EVENT_CATEGORY, EVENT_USER_CANCEL, map);
    }

    @Override
    public void doDetach() {
        super.doDetach();
        if (MiuiUtils.getVersionCode() >= 10) {
            WalletLogger.debug(TAG, "rollback navigation bar setting");
            Window window = getActivity().getWindow();
            WindowManager.LayoutParams params= window.getAttributes();
            // Stops as soon as the window flags equal those saved in doAttach. Otherwise it clears
            // translucent navigation, checks the same attributes object again, and only then
            // clears the system bar background flag.
            if (params.flags == savedNavFlags) {
                return;
            }
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            if (params.flags == savedNavFlags) {
                return;
            }
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    @Override
    public View doInflateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Binds every view field used elsewhere. All later lifecycle and click code assumes these
        // references are set.
        View baseView = layoutInflater.inflate(R.layout.norlatix_ocr, viewGroup, false);
        preview = baseView.findViewById(R.id.preview);
        maskView = baseView.findViewById(R.id.mask);
        maskBorder = baseView.findViewById(R.id.mask_border);

        infoButton = baseView.findViewById(R.id.ocr_info);
        scanInfoText = baseView.findViewById(R.id.scan_bankcard_info);
        bankcardInfoContainer = baseView.findViewById(R.id.bankcard_info_container);
        bankTitle = baseView.findViewById(R.id.bankcard_title);
        bankNumber = baseView.findViewById(R.id.bankcard_num);
        scanBankcardTip = baseView.findViewById(R.id.scan_bankcard_tip);
        flashContainer = baseView.findViewById(R.id.flash_container);
        flashButton = baseView.findViewById(R.id.flash);
        nextButton = baseView.findViewById(R.id.next);

        return baseView;
    }

    @Override
    public void doPause() {
        super.doPause();
        // Hiding is posted to the preview's message queue with a 1 ms delay, so it runs after the
        // current pause handling rather than inside it. startPreview makes the preview visible
        // again.
        preview.postDelayed(new Runnable() {
            @Override
            public void run() {
                preview.setVisibility(View.GONE);
            }
        }, 1);
    }

    @Override
    public void doResume() {
        super.doResume();
        WalletLogger.debug(TAG, "do resume");

        // The flag keeps a repeated resume from calling startPreview while an earlier call has not
        // yet run its body. Once the body runs, the next resume starts the preview again.
        if (!permissionRequested){
            permissionRequested = true;
            startPreview();
        }

        // Runs on every resume, not only the first.
        NavigationBarUtils.setTranslucentNavBar(getActivity().getWindow(), true);
    }

    @Override
    public void doStop() {
        super.doStop();
        // dismissAllowingStateLoss is used because the fragment is stopping and its state may
        // already be saved.
        if (infoDialog != null) {
            infoDialog.dismissAllowingStateLoss();
        }
    }

    ///////////////// Framework functions end /////////////////////

    ///////////////// Contract functions /////////////////////

    @Override
    public void handleError(int errorCode, String errorMsg, Throwable throwable) {
        // Every error, whatever its code or message, is reported as a failed open, shown as a
        // camera-open-failed toast, and ends the screen.
        Map<String, String> map = new HashMap<>();
        map.put(KEY_RESULT, RESULT_FAILED);
        TrackingUtils.recordEvent(EVENT_CATEGORY, EVENT_OPENED, map);

        AppUtils.showShortToastRes(getActivity(), R.string.norlatix_camera_open_failed);
        finish();
    }

    @Override
    public void showResult(String title, String num, Bitmap maskImage) {
        // Called by the presenter on its handler after it has paused the preview.
        showResultViews(title, num, maskImage);
    }

    @Override
    public Presenter onCreatePresenter() {
        return new OCRPresenter();
    }

    //////////////// Contract functions end ////////////////////

    private void showResultViews(String title, String num, Bitmap maskImage){
        bankNumber.setText(num);
        bankTitle.setText(title);

        maskView.setMaskImage(maskImage);
        scanInfoText.setVisibility(View.GONE);
        bankcardInfoContainer.setVisibility(View.VISIBLE);
        scanBankcardTip.setText(R.string.norlatix_rescan_bankcard_tip);

        flashContainer.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);

        TrackingUtils.recordEvent(EVENT_CATEGORY, EVENT_SUCCESS);
    }

    //////////////// Permission Management ////////////////

    @NeedPermission(Manifest.permission.CAMERA)
    private void startPreview(GrantState... state){
        WalletLogger.debug(TAG, "start preview");
        permissionRequested = false;
        if (GrantState.isDenied(state)){
            WalletLogger.debug(TAG, "permission denied, finish");
            finish();
            return;
        }

        switchToPreview();
        // Makes the preview visible again after doPause hid it.
        preview.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<>();
        map.put(KEY_RESULT, RESULT_SUCCESS);
        TrackingUtils.recordEvent(EVENT_CATEGORY, EVENT_OPENED, map);
    }
}
