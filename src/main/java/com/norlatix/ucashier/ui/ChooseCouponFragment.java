/*
 * Shows the coupons passed in as arguments in a list with one marked, and closes with the tapped
 * coupon's index as its result. doActivityCreated relies on the views found in doInflateView and
 * on the list and index read in handleArguments.
 */
package com.norlatix.ucashier.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.common.base.pub.BaseFragment;
import com.norlatix.sdk.common.listener.SimpleClickListener;
import com.norlatix.ucashier.R;
import com.norlatix.ucashier.data.Coupon;
import com.norlatix.ucashier.viewholder.CouponListAdapter;

import java.util.ArrayList;

public class ChooseCouponFragment extends BaseFragment {

    private ImageView backView;
    private TextView titleView;
    private RecyclerView payTypeList;

    /**
     * Coupon list as received in the "couponList" argument; its order fixes the index reported
     * back.
     */
    private ArrayList<Coupon> coupons;
    // 入参选中的index
    private int selectedIndex;

    /**
     * The adapter calls this listener with a tapped item's list position, which becomes the
     * result.
     */
    private final CouponSelectListener listener = index -> onCouponSelected(index);

    private void onCouponSelected(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);

        // The caller gets RESULT_OK with the chosen position under "index", and the fragment then
        // closes.
        setResult(Activity.RESULT_OK, bundle);
        finish();
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        titleView.setText(getString(R.string.ucashier_wallet_choose_coupon));
        CouponListAdapter adapter = new CouponListAdapter(getActivity(), listener);
        adapter.setSelectedPosition(selectedIndex);
        payTypeList.setAdapter(adapter);
        payTypeList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.setCoupons(coupons);

        backView.setOnClickListener(new SimpleClickListener() {
            @Override
            protected void doClick(View v) {
                // Back only calls doBackPressed, so no result is set here.
                doBackPressed();
            }
        });
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ucashier_bottom_dialog_list, container, false);
        backView = view.findViewById(R.id.back);
        titleView = view.findViewById(R.id.title);
        payTypeList = view.findViewById(R.id.payTypeList);

        return view;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        // Without an "index" argument, position 0 is marked.
        selectedIndex = bundle.getInt("index", 0);
        coupons = (ArrayList<Coupon>) bundle.getSerializable("couponList");
        // A missing or empty list leaves nothing to choose, so the fragment finishes at once.
        if (coupons == null || coupons.isEmpty()) {
            finish();
        }
    }

    public interface CouponSelectListener {
        /**
         * 选择了一种券
         *
         * @param index 选择的券的在列表中下标
         */
        void onCouponSelected(int index);
    }

}
