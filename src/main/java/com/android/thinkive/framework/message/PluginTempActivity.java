/*
 * Launches a contacts picker or a code scanner for a plugin, chosen by the msgId extra. The
 * returned Intent goes to the TkCallbackManager listener stored under the callbackId extra, and
 * then this Activity finishes.
 */
package com.android.thinkive.framework.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;

import androidx.annotation.Nullable;

import com.android.thinkive.codescan.CaptureActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class PluginTempActivity extends Activity {
    private int mMsgId;
    private String mCallbackId;

    public PluginTempActivity() {
    }

    /**
     * Request codes equal the message ids: 50222 opens the contacts picker and 50271 the scanner.
     * Any other id, including -1 when the extra is missing, starts nothing.
     */
    private void messageHandler(int msgId) {
        Intent intent;
        switch(msgId) {
            case 50222:
                intent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
                this.startActivityForResult(intent, 50222);
                break;
            case 50271:
                intent = new Intent(this, CaptureActivity.class);
                this.startActivityForResult(intent, 50271);
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick sends no callback, but the Activity always finishes.
        if (resultCode == RESULT_OK) {
            // The whole result Intent is the callback value. requestCode is not checked, so both
            // requests are handled the same way.
            TkCallbackManager.getInstance().excute(this.mCallbackId, data, null);
        }

        this.finish();
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getIntent() != null) {
            this.mMsgId = this.getIntent().getIntExtra("msgId", -1);
            this.mCallbackId = this.getIntent().getStringExtra("callbackId");
            this.messageHandler(this.mMsgId);
        }

    }

    @SensorsDataInstrumented
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only reports the new Intent to the Sensors Data helper; the plugin request is not
        // started again.
        PushAutoTrackHelper.onNewIntent(this,intent);
    }
}
