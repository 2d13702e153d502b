/*
 * Base fragment for passport pages that merges launch parameters, checks whether the host activity
 * is usable, and shows toasts. Each lifecycle and visibility override calls the superclass first,
 * then reports the event to the Sensors Data FragmentTrackHelper, so subclasses that override
 * these must call super to keep tracking.
 */
package com.xiaomi.passport.ui.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;
import com.xiaomi.account.passportsdk.account_sso.R;
import com.xiaomi.passport.ui.utils.AccountToast;

public class BaseFragment extends Fragment {

    /**
     * Merges the hosting activity's intent extras with this fragment's arguments;
     * fragment arguments take precedence.
     */
    @NonNull
    public Bundle getFullArguments() {
        Bundle fullArgs = new Bundle();
        Bundle args = getArguments();
        // Only call while attached, because getActivity() is dereferenced without a null check.
        Bundle intentBundle = getActivity().getIntent().getExtras();
        // Extras go in first so arguments overwrite shared keys; for example, extra "sid"="a" and
        // argument "sid"="b" yield "b".
        if (intentBundle != null) fullArgs.putAll(intentBundle);
        if (args != null) fullArgs.putAll(args);
        return fullArgs;
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    protected boolean isActivityAlive() {
        // Null means detached; finishing or destroyed means the activity is going away, so UI work
        // should be skipped.
        return getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed();
    }

    public void showToast(String errorMessage) {
        // Both null and "" fall back to the generic localized error text.
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = getString(R.string.unknown_error_info);
        }

        AccountToast.showToastMessage(getActivity(), errorMessage);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

}
