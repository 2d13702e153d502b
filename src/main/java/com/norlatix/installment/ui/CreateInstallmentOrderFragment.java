/*
 * Hosts the step that creates an installment order: it shows a looping loading image while the
 * presenter made in onCreatePresenter works, and the presenter answers through one of three view
 * callbacks. openInstallment opens the installment list fragment for a result, handleError cancels
 * with the error code, and showMessage offers a dialog that opens the counter activity with the
 * presenter's order. Every result that comes back, whether from the list, the counter or a
 * jump-back, is passed up through setResult, and then this fragment finishes.
 */
package com.norlatix.installment.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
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
import com.norlatix.common.component.SimpleDialogFragment;
import com.norlatix.common.data.GifImageLoader;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.counter.checkout.CounterResults;
import com.norlatix.installment.R;
import com.norlatix.installment.pay.CreateOrderContract;
import com.norlatix.installment.pay.CreateOrderPresenter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class CreateInstallmentOrderFragment extends BasePaymentFragment implements CreateOrderContract.CreateOrderView {

    private static final String LOG_TAG = "installment_createOrder";

    /**
     * Each of the two child flows is tagged with its own request code, so only their results are
     * forwarded to the caller.
     */
    private static final int REQUEST_CODE_COUNTER = 201;
    private static final int REQUEST_CODE_LIST = 101;

    private static final String ACTION_PAY_ORDER = "com.xiaomi.action.NORLATIX_PAY_ORDER";

    private ImageView progressView;
    private View errorView;

    /**
     * Uses the same fade animator for enter, exit, pop-enter and pop-exit, so the list fragment
     * fades in and out in both directions. It is installed only in openInstallment.
     */
    FragmentHost.AnimatorFactory animatorFactory = new FragmentHost.AnimatorFactory() {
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

        @Override
        public Animator createAnimator(Fragment fragment, int animId) {
            return AnimatorInflater.loadAnimator(fragment.getActivity(), animId);
        }
    };

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        addFlag("jumpbackpoint");

        // progressView is assigned in doInflateView, so this relies on the view being inflated
        // before the activity is created. The placeholder frame shows until the asset image has
        // loaded.
        GifImageLoader.with(getActivity())
                .load("file:///android_asset/norlatix_gif_loading.gif")
                .placeholder(com.norlatix.common.R.drawable.norlatix_loading_first_frame)
                .into(progressView);

        Log.d(LOG_TAG, "activity create");
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        super.doActivityResult(requestCode, resultCode, data);
        Log.d(LOG_TAG, "handle activity result: requestCode: " + requestCode + ", resultCode: " + resultCode);
        // Any other request code still reaches finish below, but no result is set for it. A null
        // intent forwards a null bundle rather than failing on getExtras.
        if (requestCode == REQUEST_CODE_LIST || requestCode == REQUEST_CODE_COUNTER) {
            setResult(resultCode, data == null ? null : data.getExtras());
        }
        finish();
    }

    @Override
    public void doBackPressed() {
        Log.d(LOG_TAG, "do back pressed");
        // Back is reported as a cancel with code 2 and the text "canceled" in the bundle built by
        // CounterResults.
        setResult(RESULT_CANCELED, CounterResults.buildResultBundle(2, "canceled"));
        finish();
    }

    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.doFragmentResult(requestCode, resultCode, data);
        Log.d(LOG_TAG, "handle fragment result: requestCode: " + requestCode + ", resultCode: " + resultCode);

        // This is the fragment-result path, used when the list fragment started in openInstallment
        // returns. Its bundle is forwarded unchanged.
        if (requestCode == REQUEST_CODE_LIST || requestCode == REQUEST_CODE_COUNTER) {
            setResult(resultCode, data);
        }

        finish();
    }

    @Override
    public View doInflateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view =  layoutInflater.inflate(R.layout.norlatix_installment_create_order, viewGroup, false);
        errorView = view.findViewById(R.id.error_view);
        progressView = view.findViewById(R.id.progress);

        return view;
    }

    @Override
    public void doJumpBackResult(int resultCode, Bundle resultData) {
        super.doJumpBackResult(resultCode, resultData);
        Log.d(LOG_TAG, "handle jump back, resultCode: " + resultCode + ", data is null: "
                + (resultData == null));
        // Jump-back results are forwarded whatever their code, with no request-code filter.
        setResult(resultCode, resultData);
        finish();
    }

    @Override
    public void openInstallment(Bundle arguments) {
        Log.d(LOG_TAG, "goto list");
        // The factory is set just before the start so that this transition uses the fade
        // animators.
        setAnimatorFactory(animatorFactory);
        startFragmentForResult(InstallmentListFragment.class, arguments, REQUEST_CODE_LIST, null);
    }

    @Override
    public void handleError(int code, String message, Throwable throwable) {
        Log.d(LOG_TAG, "handle error, code: " + code + ", desc: " + message);

        showToast(message);
        // The error's own code and message go back to the caller, marked as a cancel.
        setResult(RESULT_CANCELED, CounterResults.buildResultBundle(code, message));
        finish();
    }

    @Override
    public void showMessage(String message) {
        Log.d(LOG_TAG, "show dialog");
        // errorView is hidden so that only the dialog is visible.
        errorView.setVisibility(View.GONE);

        SimpleDialogFragment.Builder builder = new SimpleDialogFragment.Builder(1);
        builder.setTitle(getString(R.string.norlatix_honey_tip));
        builder.setMessage(message);

        SimpleDialogFragment fragment = builder.create();
        // The cast assumes the presenter also implements OrderProvider; if it does not, a click
        // throws ClassCastException. The counter's result returns through doActivityResult under
        // REQUEST_CODE_COUNTER.
        fragment.setPositiveButton(R.string.norlatix_installment_use_counter_button_text, (dialog, which) -> {
            Log.d(LOG_TAG, "button clicked");
            Intent intent = new Intent(ACTION_PAY_ORDER);
            intent.putExtra("order",
                    ((CreateOrderContract.OrderProvider) getPresenter()).getOrder());
            startActivityForResult(intent, REQUEST_CODE_COUNTER);
            fragment.dismiss();
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        // The dialog cannot be dismissed with back or by touching outside it.
        fragment.setCancelable(false);
        fragment.show(getParentFragmentManager(), "notify");
    }

    @Override
    public Presenter onCreatePresenter() {
        return new CreateOrderPresenter();
    }
}
