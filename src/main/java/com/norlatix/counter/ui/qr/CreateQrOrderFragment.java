/*
 * Screen shown while a QR payment order is created. It plays a loading GIF while its presenter
 * works, and the presenter then calls back openCounter with the order bundle or handleError on
 * failure. openCounter installs fade transitions and enters the counter entry with request code
 * 201. Whatever that entry returns, as an activity result or a jump-back result, becomes this
 * fragment's result, and the fragment then finishes. Back press and errors finish with
 * RESULT_CANCELED.
 */
package com.norlatix.counter.ui.qr;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.norlatix.common.base.FragmentHost;
import com.norlatix.common.base.Presenter;
import com.norlatix.common.data.GifImageLoader;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.counter.R;
import com.norlatix.counter.checkout.CounterResults;

public class CreateQrOrderFragment extends BasePaymentFragment implements CreateQrOrderContract.ViewContract {

    private static final String TAG = "CreateQrOrder";

    /**
     * Tags the counter entry started in openCounter so that doActivityResult can tell its result
     * apart.
     */
    private static final int REQUEST_CODE= 201;

    /**
     * Fade animators used for every direction of the transition into the counter entry; they are
     * installed only in openCounter.
     */
    FragmentHost.AnimatorFactory animatorFactory = new FragmentHost.AnimatorFactory() {
        @Override
        public Animator createAnimator(Fragment fragment, int animatorId) {
            // The cast requires each animator resource to inflate to an ObjectAnimator; any other
            // Animator type throws ClassCastException.
            return (ObjectAnimator) AnimatorInflater.loadAnimator(fragment.getActivity(), animatorId);
        }

        @Override
        public int getEnterResId() {
            return R.animator.norlatix_fragment_fade_enter;
        }

        @Override
        public int getExitResId() {
            return R.animator.norlatix_fragment_fade_exit;
        }

        @Override
        public int getPopEnterResId() {
            return R.animator.norlatix_fragment_fade_enter;
        }

        @Override
        public int getPopExitResId() {
            return R.animator.norlatix_fragment_fade_exit;
        }
    };

    /**
     * Set in doInflateView; it must be non-null by the time doActivityCreated loads the GIF into
     * it.
     */
    private ImageView progressView;

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        addFlag("counterJumpBack");
        GifImageLoader
                .with(getActivity())
                .load("file:///android_asset/norlatix_gif_loading.gif")
                .placeholder(com.norlatix.common.R.drawable.norlatix_loading_first_frame)
                .into(progressView);
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        super.doActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "handle fragment back result, resultCode: " + resultCode);
        // Only results for the counter request are forwarded, with the intent's extras when an
        // intent came back; the fragment finishes for any request code.
        if(requestCode == REQUEST_CODE){
            if (data == null) {
                setResult(resultCode);
            } else {
                setResult(resultCode, data.getExtras());
            }
        }

        finish();
    }

    @Override
    public void doBackPressed() {
        // Back press cancels with a result bundle carrying code 2 and the message canceled.
        setResult(Activity.RESULT_CANCELED, CounterResults.buildResultBundle(2, "canceled"));
        finish();
    }

    @Override
    public View doInflateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.norlatix_counter_create_order, container, false);
        progressView = view.findViewById(R.id.progress);
        return view;
    }

    @Override
    public void doJumpBackResult(int resultCode, Bundle data) {
        super.doJumpBackResult(resultCode, data);
        Log.d(TAG, "handle jump back result, resultCode: " + resultCode);
        // The jump-back result is passed through unchanged as this fragment's result.
        setResult(resultCode, data);
        finish();
    }

    @Override
    public Presenter onCreatePresenter() {
        return new CreateQrOrderPresenter();
    }

    @Override
    public void openCounter(Bundle ordersInfo) {
        Log.d(TAG, "open counter");
        setAnimatorFactory(animatorFactory);
        EntryManager.getInstance().enterEntry("norlatix.counterWraper", this, ordersInfo, REQUEST_CODE);
    }

    @Override
    public void handleError(int resultCode, String resultMsg, Throwable e) {
        // The message is both shown and returned, so the caller gets the same code and text the
        // user saw.
        showToast(resultMsg);
        setResult(Activity.RESULT_CANCELED, CounterResults.buildResultBundle(resultCode, resultMsg));
        finish();
    }
}
