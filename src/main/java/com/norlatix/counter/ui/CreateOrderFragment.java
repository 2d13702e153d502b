/*
 * Acts as the view for OrderPresenter and shows an animated loading image. When the presenter
 * calls showPayPage, it opens CounterFragment with the given bundle, and the counter's result is
 * passed up. A back press or a presenter error ends with RESULT_CANCELED and a bundle from
 * CounterResults. Every exit goes through finish, which releases the trade order under the
 * presenter's process id.
 */
package com.norlatix.counter.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norlatix.common.R;
import com.norlatix.common.base.pub.StepFragment;
import com.norlatix.common.base.Presenter;
import com.norlatix.common.data.GifImageLoader;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.counter.checkout.CounterResults;
import com.norlatix.counter.presenter.OrderContract;
import com.norlatix.counter.presenter.OrderPresenter;
import com.norlatix.counter.viewmodel.order.TradeModelManager;

public class CreateOrderFragment extends BasePaymentFragment
        implements OrderContract.View {
    private static final String TAG = "counter_createOrder";
    private static final int REQUEST_CODE = 101;

    private ImageView progressView;

    @Override
    public void showPayPage(Bundle info) {
        Log.d(TAG, "open counter");
        // REQUEST_CODE lets doFragmentResult pick out the counter's result from other child
        // results.
        startFragmentForResult(CounterFragment.class, info, REQUEST_CODE, null);
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        setAnimatorFactory(new StepFragment.StepAnimatorFactory());
        addFlag("counterJumpBack");

        // Loads into progressView, which doInflateView assigns.
        GifImageLoader.with(getActivity())
                .load("file:///android_asset/norlatix_gif_loading.gif")
                .placeholder(com.norlatix.common.R.drawable.norlatix_loading_first_frame)
                .into(progressView);

    }

    @Override
    public void doBackPressed() {
        super.doBackPressed();

        Log.d(TAG, "back pressed");
        // A back press reports code 2 with message "canceled" through CounterResults.
        setResult(Activity.RESULT_CANCELED, CounterResults.buildResultBundle(2,
                "canceled"));
        finish();
    }

    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.doFragmentResult(requestCode, resultCode, data);
        Log.d(TAG, "handle fragment result, requestCode: " + requestCode + "resultCode: " + resultCode);

        // Results for other request codes are not forwarded, but the fragment still finishes, so
        // in that case the result is left as it was set before.
        if (requestCode == REQUEST_CODE) {
            setResult(resultCode, data);
        }
        finish();
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(com.norlatix.counter.R.layout.norlatix_counter_create_order, container, false);
        progressView = view.findViewById(com.norlatix.counter.R.id.progress);
        return view;
    }

    @Override
    public void doJumpBackResult(int resultCode, Bundle data) {
        super.doJumpBackResult(resultCode, data);
        Log.d(TAG, "handle jump back result, resultCode: " + resultCode);
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void doPause() {
        super.doPause();
        TrackingUtils.recordPageEnd(getActivity(), "counterCreateOrder");
    }

    @Override
    public void doResume() {
        super.doResume();
        TrackingUtils.recordPageStart(getActivity(), "counterCreateOrder");
    }

    @Override
    public void finish() {
        // The cast holds because onCreatePresenter always returns an OrderPresenter; the process
        // id names which trade order to release.
        TradeModelManager.releaseTradeOrder(getSession(), ((OrderPresenter) getPresenter()).getProcessId());
        super.finish();
    }

    @Override
    public void handleError(int paymentCode, String paymentMessage, Throwable t) {
        showToast(paymentMessage);
        Log.d(TAG, "handle error, code: " + paymentCode + ", msg:" + paymentMessage);

        // The presenter's own code and message go into the cancel bundle, so the caller sees the
        // failure cause and not a generic cancel.
        setResult(Activity.RESULT_CANCELED, CounterResults.buildResultBundle(paymentCode,
                                                                             paymentMessage));
        finish();
    }

    @Override
    public Presenter onCreatePresenter() {
        return new OrderPresenter();
    }
}
