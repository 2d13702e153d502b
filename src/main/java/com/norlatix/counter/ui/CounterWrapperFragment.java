/*
 * Wraps the counter checkout step. On first creation it checks whether fingerprint payment can be
 * used for the trade, stores that flag and the trade id in session storage under the process id,
 * and then opens CounterFragment in a bottom sheet. The counter gets the caller's arguments plus
 * the flag. Whatever result comes back, by a normal return or a jump-back, is passed up unchanged,
 * and the wrapper finishes, which releases the trade order for the process.
 */
package com.norlatix.counter.ui;

import android.os.Bundle;

import com.norlatix.common.data.track.EventBuilder;
import com.norlatix.common.data.track.EventTracker;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.common.ui.pub.BasePaymentProcessFragment;
import com.norlatix.counter.model.FingerprintPresenter;
import com.norlatix.counter.viewmodel.order.TradeModelManager;
import com.norlatix.wallet.platform.R;
import com.norlatix.wallet.ui.BottomSheetActivity;

public class CounterWrapperFragment extends BasePaymentProcessFragment {

    private static final String TAG = "counter_counterWrapper";
    /**
     * Request code for the CounterFragment launch; doFragmentResult never compares against it.
     */
    private static final int REQUEST_COUNTER = 1;

    /**
     * Trade being paid, read from the "tradeId" argument. It stays null if the caller left it out,
     * and is passed as is to the fingerprint check and into session storage.
     */
    private String tradeId;

    /**
     * Called only from the fingerprint callback, so the counter opens only after the check has
     * produced a result. The tracked event records which process type opened it.
     */
    private void openCounter(boolean fingerAvailable) {
        WalletLogger.debug(TAG, "open counter, finger available: " + fingerAvailable);

        Bundle bundle = new Bundle();
        bundle.putAll(getArguments());
        // Put after the caller's arguments, so a caller argument with the same key can't override
        // the validated value.
        bundle.putSerializable("canUseFinger", fingerAvailable);

        startFragmentForResult(CounterFragment.class, bundle, REQUEST_COUNTER, null, BottomSheetActivity.class);

        EventBuilder event = EventBuilder.create();
        event.name("counterWrapper");
        event.put("from", getProcessType());
        EventTracker.track(event);
    }

    private void validateFingerprint() {
        WalletLogger.debug(TAG, "validate fingerprint is available");
        showProgressDialog(getString(R.string.norlatix_handle_loading));
        // The progress dialog covers the wait for the asynchronous check. Both storage writes run
        // before openCounter, so the flag and trade id are already in session storage when the
        // counter starts.
        new FingerprintPresenter(getSession()).validateFinger(getProcessId(),
                tradeId, isFingerAvailable -> {
                    getSession().getStorage()
                            .put(getProcessId(), "canUseFinger", isFingerAvailable);
                    getSession().getStorage()
                            .put(getProcessId(), "tradeId", tradeId);

                    openCounter(isFingerAvailable);
                    WalletLogger.debug(TAG, "validate finger result: " + isFingerAvailable);
                });
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        addFlag("counterJumpBack");

        setTitle(R.string.norlatix_counter_pay_progress_text);

        // Skipped when restoring from saved state, so a recreated wrapper does not re-run the
        // check or launch the counter a second time.
        if (savedInstanceState == null) {
            validateFingerprint();
        }
    }

    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.doFragmentResult(requestCode, resultCode, data);

        WalletLogger.debug(TAG, "handle fragment result: requestCode: " +
                requestCode + ", resultCode: " + resultCode + ", data is null: " + (data == null));

        EventBuilder event = EventBuilder.create();
        event.name("counterWrapperResult");
        event.put("type", "normal");
        event.put("entryResult", resultCode);
        EventTracker.track(event);

        // The request code is not checked, so any child result, not only REQUEST_COUNTER, ends the
        // wrapper with the child's code and data.
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void doJumpBackResult(int resultCode, Bundle data) {
        super.doJumpBackResult(resultCode, data);
        WalletLogger.debug(TAG, "handle jump back result, resultCode: " + resultCode +
                ", data is null: " + (data == null));

        EventBuilder event = EventBuilder.create();
        // Same event name as the normal result path; the "type" value is what separates jump-back
        // exits from normal returns in tracking.
        event.name("counterWrapperResult");
        event.put("type", "jumpBack");
        event.put("entryResult", resultCode);
        EventTracker.track(event);

        setResult(resultCode, data);
        finish();
    }

    @Override
    public void doPause() {
        super.doPause();
        TrackingUtils.recordPageEnd(getActivity(), "counterWrapper");
    }

    @Override
    public void doResume() {
        super.doResume();
        TrackingUtils.recordPageStart(getActivity(), "counterWrapper");
    }

    @Override
    public void finish() {
        // Both result paths end here, so the trade order kept for this process id is released
        // before the base finish runs, whichever way the wrapper exits.
        TradeModelManager.releaseTradeOrder(getSession(), getProcessId());
        super.finish();
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        tradeId = arguments.getString("tradeId");
    }
}
