/*
 * Shows a list of coupons as checkable rows and reports the index of the tapped row to a select
 * listener. The list comes from setCoupons and is held by reference. selectedPosition decides
 * which row is drawn checked, and only setSelectedPosition changes it. A click rebinds every row
 * and passes the row's adapter position on, leaving any change of selection to the owner.
 */
package com.norlatix.ucashier.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.sdk.common.utils.CommonLog;
import com.norlatix.ucashier.R;
import com.norlatix.ucashier.component.CouponItemView;
import com.norlatix.ucashier.data.Coupon;
import com.norlatix.ucashier.ui.ChooseCouponFragment;

import java.util.List;

public class CouponListAdapter extends RecyclerView.Adapter<BaseViewHolder<Coupon>> {
    private static final String TAG = "UCashier_CAdapter";
    private final LayoutInflater inflater;
    private final ChooseCouponFragment.CouponSelectListener listener;

    private List<Coupon> coupons;
    /**
     * Index of the checked row; it stays on the first row until setSelectedPosition changes it.
     */
    private int selectedPosition = 0;

    public CouponListAdapter(Context context, ChooseCouponFragment.CouponSelectListener listener) {
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Returns null for any index outside the list, including when no list has been set, so binding
     * can skip that row.
     */
    private Coupon getCouponAt(int position) {
        int itemCount = getItemCount();
        if (position < 0 || position >= itemCount) {
            return null;
        }

        return coupons.get(position);
    }

    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
        // The whole list is redrawn because no diff between the old and the new list is computed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (coupons == null || coupons.isEmpty()) {
            return 0;
        }

        return coupons.size();
    }

    @NonNull
    @Override
    public BaseViewHolder<Coupon> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CouponItemView itemView =
                (CouponItemView) inflater.inflate(R.layout.ucashier_wallet_coupon_item,
                        parent, false);
        BaseViewHolder<Coupon> holder =
                new BaseViewHolder<>(itemView);

        return holder;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<Coupon> holder, int position) {
        Coupon coupon = getCouponAt(position);
        if (coupon == null) {
            return;
        }

        // Set on every bind so a recycled view does not keep the check mark of the row it showed
        // before.
        holder.setChecked(position == selectedPosition);

        holder.bind(coupon, item -> onCouponClicked(holder, item));
    }

    private void onCouponClicked(BaseViewHolder holder, Coupon coupon) {

        // Read at click time rather than captured at bind, because rows may have moved since.
        int clickedPosition = holder.getAdapterPosition();
        CommonLog.d(TAG, "view holder at adapter pos " + clickedPosition
                + ", selected pos: " + selectedPosition);

        if (clickedPosition < 0 || clickedPosition > getItemCount()) {
            return;
        }

        notifyDataSetChanged();

        if (listener != null) {
            listener.onCouponSelected(clickedPosition);
        }
    }
}
