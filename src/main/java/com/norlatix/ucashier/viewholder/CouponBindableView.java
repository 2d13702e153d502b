/*
 * A bindable row that also accepts a listener for coupon-choice clicks.
 */
package com.norlatix.ucashier.viewholder;

public interface CouponBindableView<D> extends BindableView<D> {
    void setChooseCouponClickedListener(CouponClickListener<D> listener);
}
