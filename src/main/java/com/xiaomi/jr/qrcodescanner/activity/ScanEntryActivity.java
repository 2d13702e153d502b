/*
 * Picks a scanner on launch. On MIUI devices it tries the system scanner intent actions in order
 * and waits for a result, which goes to ScanDispatcher with a continuation that launches the
 * system scanner again. If no system scanner is launched, it fills in display metrics and scan
 * window sizes, forwards the launching intent's extras to CaptureActivity, and finishes. A non-OK
 * result from the system scanner finishes the activity.
 */
package com.xiaomi.jr.qrcodescanner.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;

import com.miui.supportlite.app.Activity;
import com.xiaomi.jr.common.utils.DeviceUtils2;
import com.xiaomi.jr.qrcodescanner.DisplayDataHolder;
import com.xiaomi.jr.qrcodescanner.R;
import com.xiaomi.jr.qrcodescanner.ScanDispatcher;
import com.xiaomi.jr.qrcodescanner.decode.CameraManager;

public class ScanEntryActivity extends Activity {
  private static final String RESULT_KEY = "result";
  private static final int REQUEST_SCAN_CODE = 100;
  /**
   * Int array extra that is forwarded to CaptureActivity and passed to ScanDispatcher by both
   * activities.
   */
  public static final String CALLER_CHARGE_TYPES_KEY = "caller_charge_types";

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    boolean launched = launchExternalScanner();
    if (!launched) {
      initDisplayData();
      configureScanWindow();

      Intent intent = new Intent(this, CaptureActivity.class);
      intent.putExtras(getIntent());
      startActivity(intent);
      finish();
    }
  }

  private void initDisplayData() {
    // A density of 0 means the shared display data has not been filled yet, so the metrics are
    // read once and then reused.
    if (DisplayDataHolder.density == 0) {
      Context context = getApplicationContext();
      DisplayMetrics dm = context.getResources().getDisplayMetrics();

      DisplayDataHolder.density = dm.density;
      DisplayDataHolder.densityDpi = dm.densityDpi;
      DisplayDataHolder.screenWidthInPixels = dm.widthPixels;
      DisplayDataHolder.screenHeightInPixels = dm.heightPixels;
      DisplayDataHolder.screenWidthInDp = DisplayDataHolder.px2dp(context, dm.widthPixels);
      DisplayDataHolder.screenHeightInDp = DisplayDataHolder.px2dp(context, dm.heightPixels);
    }
  }

  private void configureScanWindow() {
    Context context = getApplicationContext();
    CameraManager.scanWindowMarginTop = (int) context.getResources().getDimension(R.dimen.scan_window_margin_top);
    CameraManager.scanWindowWidth = (int) context.getResources().getDimension(R.dimen.scan_window_width);
    // A zero dimension falls back to half the screen width; for example, 1080 px gives 540. The
    // height falls back to the width too, which gives a square window.
    if (CameraManager.scanWindowWidth == 0) {
      CameraManager.scanWindowWidth = DisplayDataHolder.screenWidthInPixels/2;
    }
    CameraManager.scanWindowHeight = (int) context.getResources().getDimension(R.dimen.scan_window_height);
    if (CameraManager.scanWindowHeight == 0) {
      CameraManager.scanWindowHeight = DisplayDataHolder.screenWidthInPixels/2;
    }
  }

  private boolean launchExternalScanner() {
    if (DeviceUtils2.isMiui()) {
      String[] intentActions = {"miui.intent.action.scanner", "miui.intent.action.scanbarcode"};
      // The first action that resolves wins; an ActivityNotFoundException moves on to the next
      // action, and false is returned if none resolves.
      for (String action : intentActions) {
        Intent intent = new Intent(action);
        intent.putExtra("extra_intent_module_index", 0);
        intent.putExtra("isBackToThirdApp", true);
        intent.putExtra("fromApp", getPackageName());
        try {
          startActivityForResult(intent, REQUEST_SCAN_CODE);
          return true;
        }catch(ActivityNotFoundException e){
          //ignore
        }
      }
    }
    return false;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_SCAN_CODE) {
      if (resultCode == RESULT_OK) {
        // Missing result data passes a null result to the dispatcher.
        String result = data != null? data.getStringExtra(RESULT_KEY) : null;
        ScanDispatcher.dispatch(getIntent().getIntArrayExtra(ScanEntryActivity.CALLER_CHARGE_TYPES_KEY),
            result, this, () -> launchExternalScanner());
      } else {
        finish();
      }
    }
  }
}
