/*
 * Callback that receives a row's data when its coupon control is clicked.
 */
package com.norlatix.ucashier.viewholder;

public interface CouponClickListener<D> {
    void onClick(D data);
}
