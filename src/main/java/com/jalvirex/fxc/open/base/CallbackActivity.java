/*
 * Relays a callback id from the Intent that opened this activity to the activities it opens, and
 * delivers results to that id. onCreate reads the "callbackId" extra, so the id is null before
 * onCreate runs or when the extra is missing. setCallbackResult passes a result to
 * TkCallbackManager under that id, and finishWithCallback does the same and then finishes.
 */
package com.jalvirex.fxc.open.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.android.jalvirex.framework.compatible.TKActivity;
import com.android.thinkive.framework.message.TkCallbackManager;

/**
 * 通过callbackId回传结果的Activity基类，callbackId会传递给由此启动的Activity
 */

public abstract class CallbackActivity extends TKActivity {

    protected String mCallbackId;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallbackId = getIntent().getStringExtra("callbackId");
    }

    /**
     * 设置返回结果，通过TkCallbackManager执行callbackId对应的回调
     *
     * @param result 回调返回值，无限制
     * @return 设置是否成功
     */
    public boolean setCallbackResult(Object result) {
        // With no id there is nothing to deliver to, so false tells the caller the result was
        // dropped.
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
        // The result is sent before finish, and finish runs even when no id was present.
        boolean ret = setCallbackResult(result);
        super.finish();
        return ret;
    }

    @Override public void startActivity(Intent intent, @Nullable Bundle options) {
        if (mCallbackId != null){
            // Changes the caller's own Intent in place, replacing any callbackId already on it.
            intent.putExtra("callbackId", mCallbackId);
        }
        super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        if (mCallbackId != null){
            intent.putExtra("callbackId", mCallbackId);
        }
        super.startActivityForResult(intent, requestCode, options);
    }
}
