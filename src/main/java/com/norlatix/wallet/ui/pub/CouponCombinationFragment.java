/*
 * Shows a read-only list of the coupons passed in the "couponList" argument, plus a line with
 * their summed value. handleArguments stores the list, doInflateView looks up the title bar,
 * description text and RecyclerView, and doActivityCreated builds the rows and fills the views, so
 * the list must be set before doActivityCreated runs. buildItems both produces the adapter rows
 * and adds up totalAmount, which is why the description text is set only after it. CouponAdapter
 * draws two kinds of row, coupon rows and separator "add" rows, and tells them apart by
 * Coupon.isCoupon().
 */
package com.norlatix.wallet.ui.pub;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.model.Coupon;
import com.norlatix.wallet.platform.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

import braneto.view.TitleBar;

public class CouponCombinationFragment extends BasePaymentFragment {

    private static final String TAG = CouponCombinationFragment.class.getSimpleName();
    private CouponAdapter adapter;
    private TitleBar titleBar;
    private TextView descText;
    private ArrayList<Coupon> coupons;
    private RecyclerView couponList;
    /**
     * Running sum of coupon values, in the unit that AppUtils.formatAmountYuan takes; buildItems
     * adds to it without resetting it, so each call adds the whole list again.
     */
    private long totalAmount;

    // Interleaves an "add" item between consecutive coupons and sums their amounts.
    private ArrayList<Coupon> buildItems() {
        ArrayList<Coupon> items = new ArrayList<>();
        Coupon coupon;
        // For coupons A, B and C the rows are A, add, B, add, C, which is five rows, and
        // totalAmount grows by A+B+C; a single coupon gives a single row with no add row.
        for (int i = 0; i < coupons.size();i++) {
            coupon = coupons.get(i);
            totalAmount+=coupon.getValue();
            if (i == 0) {
                items.add(coupon);
            } else {
                // A new add row is created from the activity for each gap; the adapter separates
                // it from real coupons only through isCoupon().
                Coupon item = Coupon.createAddItem(getActivity());
                items.add(item);
                items.add(coupon);
            }
        }
        return items;
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        final View root = inflater.inflate(
                R.layout.norlatix_coupon_combination, container, false);
        titleBar = (TitleBar) root.findViewById(R.id.title_bar);
        descText = (TextView) root.findViewById(R.id.coupon_desc);
        couponList = (RecyclerView) root.findViewById(R.id.coupon_list);
        return root;
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        titleBar.setTitle(R.string.norlatix_coupon_title);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // A null or empty list leaves the RecyclerView with no adapter or layout manager and
        // leaves totalAmount at 0, so only the formatted zero amount is shown.
        if (coupons != null && coupons.size() > 0) {
            adapter = new CouponAdapter(getActivity(), buildItems());
            couponList.setLayoutManager(new LinearLayoutManager(getActivity()));
            couponList.setAdapter(adapter);
        }
        // The unit resource text is appended to the amount string; this must stay after
        // buildItems, or the sum would still be 0.
        descText.setText(AppUtils.formatAmountYuan(totalAmount)+getResources().getString(R.string.norlatix_denom_unit));
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        // Unchecked cast of the serialized list; getSerializable returns null when the key is
        // missing, and the null check in doActivityCreated handles that case.
        coupons = (ArrayList<Coupon>) arguments.getSerializable("couponList");
    }

    private static class CouponAdapter extends
            RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View type ids returned by getItemViewType and matched in onCreateViewHolder.
         */
        private final int TYPE_ADD = 1;
        private final int TYPE_COUPON = 2;
        private LayoutInflater inflater;
        private ArrayList<Coupon> coupons;

        public CouponAdapter(Context context, ArrayList<Coupon> coupons) {
            inflater = LayoutInflater.from(context);
            this.coupons = coupons;
        }

        @Override
        public int getItemCount() {
            return coupons == null ? 0 : coupons.size();
        }

        @Override
        public int getItemViewType(int position) {
            Coupon coupon = coupons.get(position);
            if (coupon.isCoupon()) {
                return TYPE_COUPON;
            } else {
                return TYPE_ADD;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Coupon coupon = coupons.get(position);
            // Add rows carry no data to bind; the cast holds because a coupon row always gets a
            // CouponViewHolder from onCreateViewHolder.
            if (coupon.isCoupon()) {
                ((CouponViewHolder) holder).bind(coupon);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each branch inflates the layout for the type that getItemViewType reported for that
            // position.
            if (viewType == TYPE_COUPON) {
                View itemView = inflater.inflate(
                        R.layout.norlatix_coupon_list_item, parent, false);
                return new CouponViewHolder(itemView);
            } else if (viewType == TYPE_ADD) {
                View itemView = inflater.inflate(R.layout.norlatix_coupon_list_add_item, parent, false);
                return new AddItemViewHolder(itemView);
            }
            return null;
        }

        private class AddItemViewHolder extends RecyclerView.ViewHolder {
            public AddItemViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        private class CouponViewHolder extends RecyclerView.ViewHolder {
            private final TextView summaryView;
            private final TextView titleView;

            public CouponViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.title);
                summaryView = (TextView) itemView.findViewById(R.id.summary);
            }

            public void bind(Coupon coupon) {
                // A null coupon is logged and the method returns early, so a recycled holder keeps
                // the text of the coupon it showed before.
                if (coupon == null) {
                    WalletLogger.debug(TAG, "type is null");
                    return;
                }
                titleView.setText(coupon.getMajorName());
                summaryView.setText(coupon.getSimpleName());
            }

        }

    }
}
