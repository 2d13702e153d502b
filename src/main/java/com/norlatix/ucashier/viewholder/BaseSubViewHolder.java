/*
 * Adds a coupon-click hook to the generic row holder by passing the listener to the same view the
 * base class binds.
 */
package com.norlatix.ucashier.viewholder;

public class BaseSubViewHolder<D> extends BaseViewHolder<D>{
    private final CouponBindableView<D> couponView;

    BaseSubViewHolder(CouponBindableView<D> itemView) {
        super(itemView);
        couponView = itemView;
    }

    public void setCouponListener(CouponClickListener<D> listener) {
        couponView.setChooseCouponClickedListener(listener);
    }
}
