/*
 * A pay type that reports itself as a term group and holds its member pay types in mTerms.
 */
package com.norlatix.counter.checkout;

import com.norlatix.counter.model.PayType;

import java.util.ArrayList;

public class TermGroup extends PayType {
    public ArrayList<PayType> mTerms = new ArrayList<>();

    @Override
    public boolean isTermGroup() {
        return true;
    }
}
