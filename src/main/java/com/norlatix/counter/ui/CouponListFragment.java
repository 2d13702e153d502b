/*
 * Lets the user pick one coupon from a list passed in the arguments. handleArguments requires a
 * non-empty "couponList" and reads the current "couponId" and an optional FAQ link.
 * doActivityCreated then marks the coupon whose id matches, or the first one, and wires the list
 * so that a tap returns the chosen Coupon under "couponType" with RESULT_OK and finishes. The
 * title bar's help icon appears only when a FAQ link was given.
 */
package com.norlatix.counter.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.norlatix.common.base.pub.BaseFragment;
import com.norlatix.common.data.DataAdapter;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.R;
import com.norlatix.counter.component.CouponListItem;
import com.norlatix.counter.model.Coupon;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

import braneto.view.TitleBar;

public class CouponListFragment extends BaseFragment {
    private static final String TAG = "counter_couponList";

    private TitleBar titleBar;
    private ListView listView;

    private CouponAdapter adapter;
    private ArrayList<Coupon> coupons;

    private String couponId;
    private String faqUrl;

    /**
     * Does a linear search for the coupon whose id equals couponId, using TextUtils.equals so null
     * ids compare without throwing. It falls back to 0 when nothing matches, which is a valid
     * index because handleArguments rejects an empty list. For example, ids ["A", "B"] with
     * couponId "B" give 1, and with "C" give 0.
     */
    private int getSelectedIndex() {
        for (int i = 0; i < coupons.size(); i++) {
            if (TextUtils.equals(coupons.get(i).getCouponId(), couponId)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);

        titleBar.setTitle(R.string.norlatix_counter_coupon_title);

        // One index feeds both the adapter's checkmark drawing and the list view's checked item,
        // so the two agree on first display.
        int defaultSelectedPosition = getSelectedIndex();
        adapter = new CouponAdapter(getActivity(), defaultSelectedPosition);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        listView.setItemChecked(defaultSelectedPosition, true);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Positions outside the adapter's range produce no result and do not finish; only the
            // tracking call below still runs.
            if (position >= 0 && position < adapter.getCount()) {
                WalletLogger.debug(TAG, "select pos at: " + position);
                Coupon coupon = (Coupon) adapter.getItem(position);
                Bundle bundle = new Bundle();
                // The result carries the whole Coupon object under "couponType", not just its id.
                bundle.putSerializable("couponType", coupon);
                setResult(Activity.RESULT_OK, bundle);
                finish();
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        });

        adapter.setItems(coupons);

        titleBar.setOnLeftClickListener(v -> {
            doBackPressed();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // An empty or missing link hides the help icon and never installs a right-click listener.
        if(TextUtils.isEmpty(faqUrl)) {
            titleBar.setRightImageVisible(false);
        } else {
            WalletLogger.debug(TAG, "show faq");
            titleBar.setRightImageVisible(true);
            titleBar.setRightImageResource(R.drawable.miui_pub_action_bar_help);
            titleBar.setOnRightClickListener(v -> {
                WalletLogger.debug(TAG, "faq click");
                EntryManager.getInstance().enterEntry("faq.coupon", this, faqUrl, null,-1);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.norlatix_counter_coupon_list, container, false);
        titleBar = view.findViewById(R.id.title_bar);
        listView = view.findViewById(android.R.id.list);
        return view;
    }

    @Override
    public void doPause() {
        super.doPause();
        TrackingUtils.recordPageEnd(getActivity(), "couponList");
    }

    @Override
    public void doResume() {
        super.doResume();
        TrackingUtils.recordPageStart(getActivity(), "couponList");
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);

        // A null or empty list throws here, so every later use of coupons can rely on at least one
        // element.
        coupons = (ArrayList<Coupon>) arguments.getSerializable("couponList");
        if (coupons == null || coupons.isEmpty()) {
            throw new IllegalArgumentException("coupon list is empty");
        }

        // When no id is passed, "no_use" is used. getSelectedIndex then picks a coupon with that
        // id if the list has one, and otherwise the first.
        couponId = arguments.getString(
                "couponId",
                "no_use"
        );

        // The empty default means a missing link takes the hidden-icon branch in
        // doActivityCreated.
        faqUrl = arguments.getString("faqUrl", "");

        WalletLogger.debug(TAG, "coupon list size: " + coupons.size() + ", default index: " + couponId);
    }

    /**
     * Draws each coupon row. The checked row comes from the index fixed at construction, not from
     * the list view's live checked state.
     */
    private static class CouponAdapter extends DataAdapter<Coupon> {
        private final int selectedIndex;

        CouponAdapter(Context context, int selectedIndex) {
            super(context);
            this.selectedIndex = selectedIndex;
        }

        @Override
        public View createView(Context context, int position, Coupon item, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(
                    R.layout.norlatix_counter_coupon_list_item, parent, false);
        }

        @Override
        public void bindView(View view, int position, Coupon item) {
            CouponListItem couponListItem = (CouponListItem) view;
            // Rows are recycled views, so the checked state is set on every bind; otherwise a
            // reused row could keep a stale checkmark.
            couponListItem.setChecked(position == selectedIndex);
            couponListItem.bind(item);
        }
    }
}
