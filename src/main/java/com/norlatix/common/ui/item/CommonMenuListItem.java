/*
 * LinearLayout row that shows an ItemData title and can add extra drawable states to the view's
 * normal ones. initViews must be called after inflation and before bindData, because bindData
 * writes into titleView. The extra states live in an array: addExtraState grows it by one entry
 * and setExtraState resets it to a single entry. Both call refreshDrawableState, so
 * onCreateDrawableState runs again and merges the array into the view's state.
 */
package com.norlatix.common.ui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.common.R;

public class CommonMenuListItem extends LinearLayout {
    /**
     * The data most recently passed to bindData or setItemData.
     */
    private ItemData itemData;

    /**
     * Null until initViews finds the child with id title.
     */
    private TextView titleView;

    /**
     * Null until the first nonzero state is added; setExtraState clears it before adding.
     */
    private int[] extraStates;

    /**
     * Plain value holder; bindData shows only title, while subtitle is stored but not displayed.
     */
    public static class ItemData {
        public String title;
        public String subtitle;
    }

    public CommonMenuListItem(Context context) {
        super(context);
    }

    public ItemData getItemData() {
        return itemData;
    }

    public void initViews(){
        titleView = (TextView)findViewById(R.id.title);
    }

    public void setItemData(ItemData itemData) {
        this.itemData = itemData;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // With no extra states the row reports only the framework's normal states.
        if (extraStates == null || extraStates.length <= 0) {
            return super.onCreateDrawableState(extraSpace);
        }

        // Reserve room for the extra states and merge them in
        int[] drawableStates = super.onCreateDrawableState(extraSpace + extraStates.length);
        mergeDrawableStates(drawableStates, extraStates) ;

        return drawableStates;
    }

    public void setExtraState(int extraState) {
        // Clearing first stops a stale position state from a recycled row staying merged in.
        extraStates = null;
        addExtraState(extraState);
        // addExtraState refreshes only for a nonzero state, so this call makes sure the cleared
        // state also takes effect when extraState is 0.
        refreshDrawableState();
    }

    public CommonMenuListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindData(ItemData data) {
        itemData = data;
        // Throws NullPointerException if initViews has not run or data is null.
        titleView.setText(itemData.title);
    }

    public static ItemData createItemData(String title, String subtitle) {
        ItemData itemData = new ItemData();
        itemData.title = title;
        itemData.subtitle = subtitle;
        return itemData;
    }

    /**
     * Appends to the existing states rather than replacing them; setExtraState replaces them.
     */
    public void addExtraState(int extraState) {
        // A zero state is ignored, so no empty entry is added to the state array.
        if (extraState == 0) {
            return;
        }

        int[] newExtraStates;
        if (this.extraStates == null) {
            newExtraStates = new int[1];
        } else {
            // Duplicates are not checked. Adding b to [a] copies into a new array of length 2 and
            // gives [a, b].
            newExtraStates = new int[this.extraStates.length + 1];
            System.arraycopy(this.extraStates, 0, newExtraStates, 0, this.extraStates.length);
        }
        newExtraStates[newExtraStates.length - 1] = extraState;
        extraStates = newExtraStates;
        refreshDrawableState();
    }
}
