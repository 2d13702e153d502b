/*
 * Shows the installment pay types the presenter pushes in through showPayTypes, and lets the user
 * pick one row and confirm it with the pay button. Confirming hands the selected type to the
 * presenter, which can then call startCounter. Results from the counter come back through
 * doActivityResult under the request codes chosen there. They either finish this page with a
 * result or, after a bind, pass a JSON result back to the presenter. A listener on the list rows
 * turns chosen coupon indexes into Coupon objects from the last coupon list received and opens a
 * combination view in a bottom sheet.
 */
package com.norlatix.installment.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.common.base.Presenter;
import com.norlatix.common.component.ProgressButton;
import com.norlatix.common.data.track.EventBuilder;
import com.norlatix.common.data.track.EventTracker;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.model.Coupon;
import com.norlatix.installment.R;
import com.norlatix.installment.component.InstallmentFeeViewHolder;
import com.norlatix.installment.component.InstallmentViewHolder;
import com.norlatix.installment.order.InstallmentPayType;
import com.norlatix.installment.pay.InstallmentContract;
import com.norlatix.installment.pay.InstallmentPresenterImpl;
import com.norlatix.wallet.dialog2.DialogHelper;
import com.norlatix.wallet.ui.BottomSheetActivity;
import com.norlatix.wallet.ui.pub.CouponCombinationFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InstallmentListFragment extends BasePaymentFragment implements InstallmentContract.InstallmentView {
    private static final String LOG_TAG = "installment_listFg";

    private ImageView backButton;

    private TextView titleView;

    private ImageView rightButton;

    private RecyclerView bankList;

    private ProgressButton payButton;

    private InstallmentAdapter adapter;


    /**
     * This is replaced on every showPayTypes call, and the indexes the listener receives refer
     * into it.
     */
    private List<Coupon> couponItems;
    /**
     * The same list is cleared and refilled for each selection and then handed to the combination
     * fragment.
     */
    private List<Coupon> selectedCoupons = new ArrayList<Coupon>();

    /**
     * Nothing is submitted when no valid row is selected, for example when the items are null or
     * the selected position is out of range.
     */
    private void submitPayType() {
        InstallmentPayType payType = adapter.getSelectedItem();
        if (payType == null) {
            Log.d(LOG_TAG, "selected pay type is null");
            return;
        }

        ((InstallmentContract.InstallmentPresenter) getPresenter()).selectPayType(payType);
    }

    @Override
    public void showFaqUrl(String url) {
        // A null or empty url hides the right button. Otherwise a click opens the
        // "faq.installment" entry with that url.
        if (TextUtils.isEmpty(url)) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(arg -> {
                EntryManager.getInstance().enterEntry("faq.installment",
                        InstallmentListFragment.this, url, null, -1);
                SensorsDataAutoTrackHelper.trackViewOnClick(arg);
            });
        }
    }

    /**
     * The adapter attaches this listener only to holders of the normal row type, not to fee rows.
     */
    private InstallmentViewHolder.SelectListener couponSelectListener =
            new InstallmentViewHolder.SelectListener() {
        @Override
        public void onIndexesSelected(ArrayList<Integer> selectedItems) {
            if (selectedItems == null || selectedItems.size() == 0) {
                Log.d(LOG_TAG, "CouponCombinationList is empty");
                return;
            }
            if (couponItems == null || couponItems.size() == 0) {
                Log.d(LOG_TAG, "receive original CouponList is empty");
                return;
            }
            selectedCoupons.clear();
            // An index outside couponItems throws, the exception is caught, and the fragment still
            // opens with the coupons added before it. For example, with 2 coupons and indexes [0,
            // 3], only coupon 0 is sent.
            try {
                for (int i = 0; i < selectedItems.size(); i++) {
                    int index = selectedItems.get(i);
                    selectedCoupons.add(couponItems.get(index));
                }
            } catch (Exception e) {
                Log.d(LOG_TAG, "find coupon error :" + e);
            }
            Bundle data = new Bundle();
            // The cast works because selectedCoupons is an ArrayList, which is Serializable.
            data.putSerializable("couponList", (Serializable) selectedCoupons);
            startFragment(CouponCombinationFragment.class, data, null,
                    BottomSheetActivity.class);
        }
    };

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);

        backButton.setOnClickListener(v -> {
            Log.d(LOG_TAG, "action back view clicked");
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        titleView.setText(R.string.norlatix_installment_list_title);

        // The adapter is only created here, so showPayTypes and the pay button depend on this
        // having run first.
        adapter = new InstallmentAdapter(getActivity(), couponSelectListener);
        bankList.setAdapter(adapter);
        bankList.setLayoutManager(new LinearLayoutManager(getActivity()));

        payButton.setOnClickListener(v -> {
            Log.d(LOG_TAG, "pay button clicked");
            submitPayType();
            EventTracker.trackViewClick("confirmButton", "InstallmentList");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        super.doActivityResult(requestCode, resultCode, data);
        Log.d(LOG_TAG, "handle activity result, requestCode: " + requestCode
                + ", resultCode: " + resultCode);
        // A missing intent yields code 0, so it never takes the first branch below.
        int uniErrCode = data != null ?
                data.getIntExtra("business_err_code", 0) : 0;
        boolean isUniError = uniErrCode == 256;

        // The value 256 is checked before the request code and overrides it. data cannot be null
        // here, because a null intent gives 0.
        if (isUniError) {
            setResult(resultCode, data.getExtras());
            finish();
        } else if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                setResult(resultCode, data != null ? data.getExtras() : null);

                finish();
            }
        } else if (requestCode == 1002) {
            // 1002 is the request code startCounter uses when binding. Without a JSON result the
            // page finishes with the extras; with one, the presenter processes it and the page
            // stays open.
            if (resultCode == RESULT_OK) {
                String jsonResult = data != null ?
                        data.getStringExtra("installmentBindCardResult") : null;
                if (TextUtils.isEmpty(jsonResult)) {
                    setResult(resultCode, data != null ? data.getExtras() : null);
                    finish();
                } else {
                    ((InstallmentContract.InstallmentPresenter) getPresenter()).onInstallmentData(jsonResult);
                }
            }
        } else {
            // Any other request code closes the page without setting a result.
            finish();
        }
    }


    @Override
    public View doInflateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.norlatix_installment_list, viewGroup, false);
        backButton = view.findViewById(R.id.back);
        titleView = view.findViewById(R.id.title);
        rightButton = view.findViewById(R.id.right);
        bankList = view.findViewById(R.id.bank_list);
        payButton = view.findViewById(R.id.button);
        return view;
    }

    @Override
    public void doPause() {
        super.doPause();
        // This ends the page-time record that doResume starts under the same page name.
        TrackingUtils.recordPageEnd(getActivity(), "InstallmentList");
    }

    @Override
    public void doResume() {
        super.doResume();
        TrackingUtils.recordPageStart(getActivity(), "InstallmentList");
    }

    @Override
    public Presenter onCreatePresenter() {
        return new InstallmentPresenterImpl();
    }

    @Override
    public void handleProgress(int actionType, boolean start) {
        Log.d(LOG_TAG, "handle progress, isStart: " + start);
        if (start) {
            payButton.startProgress();
        } else {
            payButton.stopProgress();
        }
    }

    @Override
    public void showBindCardInfo(DialogHelper.DialogInfo dialogInfo) {
        WalletLogger.debug(LOG_TAG, "show dialog");
        // Confirming the dialog makes the presenter refresh. Null is passed for the other handler
        // argument.
        DialogHelper.showDialog(this, dialogInfo, (DialogInterface dialog, int which) -> {
            ((InstallmentContract.InstallmentPresenter) getPresenter()).refresh();
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        }, null);
    }

    @Override
    public void showPayTypes(List<InstallmentPayType> payTypes, List<Coupon> coupons,int selectedPos) {
        WalletLogger.debug(LOG_TAG, "update");

        couponItems = coupons;

        // An out-of-range selectedPos leaves no row highlighted and makes getSelectedItem return
        // null.
        adapter.setItems(payTypes, selectedPos);
    }

    @Override
    public void startCounter(boolean isBind, Bundle options) {
        Log.d(LOG_TAG, "gotoPay");
        // The request code records whether this was a bind flow, and doActivityResult branches on
        // it.
        EntryManager.getInstance().enterEntry("norlatix.counterWraper", this,
                options, isBind ? 1002 : 1001);
        EventTracker.trackEvent(EventBuilder
                .create().name("InstallmentGotoPay"));
    }

    private static class InstallmentAdapter
            extends RecyclerView.Adapter<InstallmentViewHolder> {

        private static final int TYPE_NORMAL = 1;
        private static final int TYPE_FEE = 2;

        private Context context;
        private LayoutInflater inflater;

        private List<InstallmentPayType> items;
        /**
         * The selection starts at 0, is replaced by each setItems call, and changes when a normal,
         * available row is clicked.
         */
        private int selectedPosition = 0;

        private InstallmentViewHolder.SelectListener clickListener;

        private InstallmentPayType getItem(int position) {
            if (items == null || position < 0 || position >= items.size()) {
                return null;
            }
            return items.get(position);
        }

        /**
         * getItemCount returns 0 for null items, so a null list also yields null here.
         */
        public InstallmentPayType getSelectedItem() {
            if (selectedPosition < 0 || selectedPosition >= getItemCount()) {
                return null;
            }
            return items.get(selectedPosition);
        }

        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            InstallmentPayType payType = getItem(position);
            if (payType == null) {
                // The type -1 marks a missing item. onCreateViewHolder treats it like a normal
                // row.
                return -1;
            }
            if (payType.mFeeEntryData != null) {
                return TYPE_FEE;
            } else {
                return TYPE_NORMAL;
            }
        }

        private InstallmentAdapter(Context context, InstallmentViewHolder.SelectListener listener) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.clickListener = listener;
        }

        private void setItems(List<InstallmentPayType> items, int position) {
            this.selectedPosition = position;
            this.items = items;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public InstallmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.norlatix_installment_list_item,
                    parent, false);
            // Both row types inflate the same layout. Only the normal holder gets the coupon
            // select listener.
            if (viewType == TYPE_FEE) {
                return new InstallmentFeeViewHolder(view);
            } else {
                InstallmentViewHolder holder = new InstallmentViewHolder(view);
                holder.setSelectListener(clickListener);
                return holder;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull InstallmentViewHolder holder, int position) {
            InstallmentPayType payType = getItem(position);
            if (payType == null) {
                Log.d(LOG_TAG, "bind view at: " + position + " data is null");
                return;
            }
            // The listener is replaced on each bind. position is the value at bind time, so the
            // selection below reads holder.getAdapterPosition instead.
            holder.itemView.setOnClickListener(view -> {
                if (payType.mFeeEntryData != null) {
                    // Fee rows open their own entry and never change the selection.
                    EntryManager.getInstance().enterEntry((Activity) context, payType.mFeeEntryData, null, -1);
                } else {
                    Log.d(LOG_TAG, "click pos: " + position + " is available: "
                            + payType.mAvailable
                            + " , selectedPos: " + selectedPosition);

                    // Unavailable rows only record the click.
                    if (!payType.mAvailable) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }

                    int adapterPos = holder.getAdapterPosition();
                    // Clicking the row that is already selected does nothing more.
                    if (selectedPosition == adapterPos) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }

                    // A full refresh rebinds both the old and the new row. For example, with row 0
                    // selected, clicking row 2 sets the selection to 2, and row 0 rebinds as
                    // unselected.
                    selectedPosition = adapterPos;
                    notifyDataSetChanged();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
            // A row is highlighted when its bind position equals selectedPosition.
            holder.bind(payType, position == selectedPosition);
        }

    }
}
