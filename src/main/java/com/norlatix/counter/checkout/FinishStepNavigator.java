/*
 * Ends the current step fragment with a stored result code and data, optionally passing a return
 * URL and a clear-stack flag to the finish call.
 */
package com.norlatix.counter.checkout;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.norlatix.common.base.pub.StepFragment;

public class FinishStepNavigator implements FragmentAction {
    private int mResultCode;
    private Bundle mResultData;
    private String mReturnUrl;
    private boolean mClearStack;

    FinishStepNavigator(int resultCode, Bundle resultData) {
        this(resultCode, resultData, null);
    }

    /**
     * Fluent setter for chaining after construction; the flag only matters when a return URL is
     * set.
     */
    public FinishStepNavigator setClearStack(boolean clearStack) {
        mClearStack = clearStack;

        return this;
    }

    FinishStepNavigator(int resultCode, Bundle resultData, String returnUrl) {
        mResultCode = resultCode;
        mResultData = resultData;
        mReturnUrl = returnUrl;
        mClearStack = false;
    }

    @Override
    public boolean show(Fragment fragment) {
        if (!StepFragment.class.isAssignableFrom(fragment.getClass())) {
            return false;
        }

        StepFragment stepFragment = (StepFragment) fragment;
        // Both branches set the result before finishing. An empty URL uses the plain finish and
        // ignores mClearStack, while a non-empty one passes both to the finish overload.
        if (TextUtils.isEmpty(mReturnUrl)) {
            stepFragment.setResult(mResultCode, mResultData);
            stepFragment.finish();
        } else {
            stepFragment.setResult(mResultCode, mResultData);
            stepFragment.finish(mReturnUrl, mClearStack);
        }

        return true;
    }
}
