/*
 * Helpers over a discount list that act only on items whose mIsChecked is true; each treats a null
 * list as empty.
 */
package com.norlatix.bindcard.model;

import com.norlatix.counter.model.Discount;

import java.util.ArrayList;

public class CheckedItemUtils {

    /**
     * Subtracts each checked discount's value in list order and clamps the result at zero; for
     * example, 1000 with checked discounts of 300 and 900 gives -200, which is returned as 0.
     */
    public static long subtractCheckedDiscounts(long paymentAmount,
                                                ArrayList<Discount> discounts) {
        if (discounts == null) {
            return paymentAmount;
        }

        for (Discount discount : discounts) {
            if (discount.mIsChecked) {
                paymentAmount -= discount.mDiscountValue;
            }
        }

        return paymentAmount < 0 ? 0 : paymentAmount;
    }

    public static ArrayList<String> getCheckedIds(ArrayList<Discount> discounts) {
        ArrayList<String> couponsInUsed = new ArrayList<String>();

        if (discounts == null) {
            return couponsInUsed;
        }

        for (Discount discount : discounts) {
            if (discount.mIsChecked) {
                couponsInUsed.add(discount.mId);
            }
        }

        return couponsInUsed;
    }


    /**
     * Each checked item is passed to the Discount copy constructor; unchecked items are dropped
     * and the order is kept.
     */
    public static ArrayList<Discount> copyCheckedItems(ArrayList<Discount> discounts) {
        ArrayList<Discount> copy = new ArrayList<Discount>();
        if (discounts == null) {
            return copy;
        }

        for (Discount discount : discounts) {
            if (discount.mIsChecked) {
                copy.add(new Discount(discount));
            }

        }

        return copy;
    }

}
