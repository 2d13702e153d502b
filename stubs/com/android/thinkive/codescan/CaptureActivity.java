/* Stand-in for the securities framework's code-scan library (com.android.thinkive.codescan, not served
 * by Maven Central). The camera scanner is a device and is not rebuilt: with no camera frames to
 * decode, the screen finishes at once with RESULT_CANCELED, so no "result" extra is handed back. */
package com.android.thinkive.codescan;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
