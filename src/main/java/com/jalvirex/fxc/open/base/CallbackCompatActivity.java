/*
 * Applies the same callback-id relay on top of AppCompatActivity. The "callbackId" extra read in
 * onCreate is copied onto each Intent passed to the two overridden start methods, and results go
 * to TkCallbackManager under that id.
 */
package com.jalvirex.fxc.open.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.thinkive.framework.message.TkCallbackManager;

public abstract class CallbackCompatActivity extends AppCompatActivity {
    protected String mCallbackId;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallbackId = getIntent().getStringExtra("callbackId");
    }

    public boolean setCallbackResult(Object result) {
        // Returns false without delivering when the launch Intent had no callbackId or onCreate
        // has not run yet.
        if (mCallbackId != null){
            TkCallbackManager.getInstance().excute(mCallbackId, result);
            return true;
        }
        return false;
    }

    /**
     * 设置返回回调并结束该activity
     *
     * @param result 回调返回值
     * @return 设置是否成功
     */
    public boolean finishWithCallback(Object result) {
        // Delivery is tried first, and the activity finishes whether or not it succeeded.
        boolean ret = setCallbackResult(result);
        super.finish();
        return ret;
    }

    @Override public void startActivity(Intent intent, @Nullable Bundle options) {
        if (mCallbackId != null){
            intent.putExtra("callbackId", mCallbackId);
        }
        super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        if (mCallbackId != null){
            // The id overwrites any callbackId the caller already set on this intent.
            intent.putExtra("callbackId", mCallbackId);
        }
        super.startActivityForResult(intent, requestCode, options);
    }
}
