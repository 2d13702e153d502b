/*
 * Turns a saved argument bundle and request code into one navigation step from the current
 * checkout screen. A caller builds the navigator with the bundle and code, then passes a fragment
 * to show(), which accepts only StepFragment instances. navigateTo picks the target screen from
 * the request code and starts it with the same bundle and code, so the result can be routed back.
 * It then records a navigation analytics event and a debug log. The return value reports whether
 * the step was started.
 */
package com.norlatix.counter.checkout;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.norlatix.common.base.pub.StepFragment;
import com.norlatix.common.data.track.EventBuilder;
import com.norlatix.common.data.track.EventTracker;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.ui.pub.CommonActivity;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.ui.CheckPasswordFragment;
import com.norlatix.counter.ui.CheckSmsFragment;
import com.norlatix.counter.ui.CounterCheckCvv2Fragment;
import com.norlatix.counter.ui.CouponListFragment;
import com.norlatix.counter.ui.PayTypeListFragment;
import com.norlatix.counter.ui.ResultFragment;

public class BundleNavigator implements FragmentAction {
    private static final String LOG_TAG = "counter_BundleNavigator";

    private Bundle mArguments;
    private int mRequestCode;

    /**
     * Uses -1 as the request code, which matches none of the switch cases in navigateTo, so show()
     * starts nothing and still returns true for a StepFragment.
     */
    BundleNavigator(Bundle arguments) {
        this(arguments, -1);
    }

    @Override
    public boolean show(Fragment fragment) {
        // Non-step fragments are refused with false because the start methods used below are
        // called on StepFragment.
        if (!StepFragment.class.isAssignableFrom(fragment.getClass())) {
            return false;
        }

        return navigateTo((StepFragment) fragment, mArguments, mRequestCode);
    }

    BundleNavigator(Bundle arguments, int requestCode) {
        mArguments = arguments;
        mRequestCode = requestCode;
    }

    /**
     * started stays true in every branch except bind card, where it takes the result of the entry
     * lookup; the other branches do not report a failure. The label in to drives both the
     * analytics event and the log line.
     */
    private boolean navigateTo(StepFragment fragment, Bundle args, int requestCode) {
        boolean started = true;
        String to = "";
        switch (requestCode) {
            case CounterConstants.REQUEST_PAY_TYPE_LIST:
                fragment.startFragmentForResult(
                        PayTypeListFragment.class, args, requestCode, null);

                to = "payTypeList";
                break;
            case CounterConstants.REQUEST_COUPON_LIST:
                fragment.startFragmentForResult(
                        CouponListFragment.class, args, requestCode, null);
                to = "couponList";
                break;
            case CounterConstants.REQUEST_CHECK_CVV:
                // Check CVV, check SMS and the result screen pass CommonActivity.class as the
                // extra argument, the password check passes null, and the two list screens use the
                // shorter overload.
                fragment.startFragmentForResult(
                        CounterCheckCvv2Fragment.class, args, requestCode, null, CommonActivity.class);
                to = "checkCVV";
                break;
            case CounterConstants.REQUEST_BIND_CARD:
                started = EntryManager.getInstance().enterEntry(
                        "norlatix.bindCard", fragment, args, requestCode);
                to = "bindCard";
                break;
            case CounterConstants.REQUEST_CHECK_SMS:
                fragment.startFragmentForResult(
                        CheckSmsFragment.class, args, requestCode, null, CommonActivity.class);
                to = "checkSms";
                break;
            case CounterConstants.REQUEST_CHECK_PASS:
                fragment.startFragmentForResult(
                        CheckPasswordFragment.class, args, requestCode, null, null);
                to = "checkPayPass";
                break;
            case CounterConstants.REQUEST_COUNTER_RESULT:
                fragment.startFragment(ResultFragment.class, args, null, CommonActivity.class);
                to = "counterResult";
                break;
        }

        // An unmatched request code leaves to empty, so no event is tracked, though the debug line
        // below still logs an empty target.
        if (!TextUtils.isEmpty(to)) {
            EventBuilder event = EventBuilder.create();
            event.name("counterNavigate");
            event.put("to", to);
            EventTracker.track(event);
        }

        WalletLogger.debug(LOG_TAG, "navigate to: " + to);

        return started;
    }
}
