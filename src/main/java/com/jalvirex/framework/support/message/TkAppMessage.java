/*
 * Extends AppMessage so a message can carry its activity through a weak reference, which does not
 * keep the activity alive. getCurActivity returns that activity while it is still referenced, and
 * otherwise falls back to the initializer's current activity. setCurActivity applies the same
 * fallback when it is given null.
 */
package com.jalvirex.framework.support.message;

import android.app.Activity;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class TkAppMessage extends AppMessage {
    /**
     * Null until setCurActivity receives or finds a non-null activity.
     */
    private Reference<Activity> mViewRef;

    public TkAppMessage(int msgId, JSONObject json) {
        super(msgId, json);
    }

    public TkAppMessage(String sourceModule, int msgId, JSONObject json) {
        super(sourceModule, msgId, json);
    }

    public TkAppMessage(String sourceModule, String targetModule, int msgId, JSONObject json) {
        super(sourceModule, targetModule, msgId, json);
    }


    @Override
    public Activity getCurActivity() {
        if (mViewRef != null && mViewRef.get() != null) {
            Activity curActivity = mViewRef.get();
            if (curActivity == null) {
                //容错机制
                curActivity =  JalvirexInitializer.getInstance().getCurActivity();
            }
            return curActivity;
        } else {
            return JalvirexInitializer.getInstance().getCurActivity();
        }
    }

    public void setCurActivity(Activity mActivity) {
        //容错机制
        if(mActivity == null ){
            mActivity =  JalvirexInitializer.getInstance().getCurActivity();
        }
        // If both the argument and the fallback are null, any earlier reference is kept.
        if (mActivity != null)
            this.mViewRef = new WeakReference<Activity>(mActivity);
    }


}
