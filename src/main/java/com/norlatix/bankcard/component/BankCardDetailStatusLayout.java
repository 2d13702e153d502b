/*
 * Lays out a card list around one selected card: children are not placed directly but routed by
 * index into containers above the selection, for the selection itself, two visible slots below it
 * and a hidden bottom. The containers are looked up in onFinishInflate, so configure, setup,
 * addView and the getters work only after inflation. shouldShowBottom and isTopReached answer from
 * the index, threshold and list height that configure and setup store.
 */
package com.norlatix.bankcard.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norlatix.bankcard.R;

public class BankCardDetailStatusLayout extends RelativeLayout {
    private ViewGroup topInvisibleContainer;
    private ViewGroup selectedContainer;
    private ViewGroup bottomVisibleFirstContainer;
    private ViewGroup bottomVisibleSecondContainer;
    private ViewGroup bottomInvisibleContainer;
    private ViewGroup optionsContainer;

    /**
     * While negative, addView drops every child.
     */
    private int selectedIndex = -1;
    /**
     * shouldShowBottom stays false for ordinary indices until configure sets a real threshold.
     */
    private int threshold = 100000;
    /**
     * Keeps isTopReached false until setup stores the list height.
     */
    private int listHeight = Integer.MAX_VALUE;

    public BankCardDetailStatusLayout(Context context) {
        this(context, null);
    }

    public BankCardDetailStatusLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BankCardDetailStatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void configure(int index, int threshold, int offset) {
        this.selectedIndex = index;
        this.threshold = threshold;
        applyOffset(offset);
    }

    /**
     * The list page's call: selects position without an offset and keeps the list's height, the
     * line below which isTopReached stops the copying of cards.
     */
    public void setup(int position, int listHeight, int selectedHeight) {
        this.listHeight = listHeight;
        // The current threshold passes through unchanged, so one set earlier by configure survives
        // this call.
        configure(position, threshold, 0);
    }

    public boolean isTopReached(int top) {
        return top >= listHeight;
    }

    /**
     * With a bottom-height dimension of 90 px and offset 30, the margins become top -30, first
     * slot 60, second 90*2/3-30 = 30 and hidden bottom -30; the integer division truncates before
     * the offset is subtracted.
     */
    private void applyOffset(int offset) {
        LayoutParams lp = (LayoutParams) topInvisibleContainer.getLayoutParams();
        lp.setMargins(0, -offset, 0, 0);
        topInvisibleContainer.setLayoutParams(lp);

        LayoutParams lp1 = (LayoutParams) bottomVisibleFirstContainer.getLayoutParams();
        lp1.setMargins(0, 0, 0, this.getResources().getDimensionPixelOffset(
                R.dimen.norlatix_bank_card_layout_detail_bottom_height) - offset);
        bottomVisibleFirstContainer.setLayoutParams(lp1);

        LayoutParams lp2 = (LayoutParams) bottomVisibleSecondContainer.getLayoutParams();
        lp2.setMargins(0, 0, 0, (int) (this.getResources().getDimensionPixelOffset(
                R.dimen.norlatix_bank_card_layout_detail_bottom_height)*2/3 ) - offset);
        bottomVisibleSecondContainer.setLayoutParams(lp2);

        LayoutParams lp3 = (LayoutParams) bottomInvisibleContainer.getLayoutParams();
        lp3.setMargins(0, 0, 0, -offset);
        bottomInvisibleContainer.setLayoutParams(lp3);
    }

    @Override
    public void addView(View child, int index) {
        // With selectedIndex 3, indices 0 to 2 go to the top container, 3 to the selected one, 4
        // and 5 to the two visible slots and 6 or more to the hidden bottom; a null child, a
        // negative index or an unset selection adds nothing.
        if ((child != null) && (index >= 0) && (selectedIndex >= 0)) {
            if (index < selectedIndex) {
                topInvisibleContainer.addView(child);
            } else if (index == selectedIndex) {
                selectedContainer.addView(child);
            } else if(index == selectedIndex + 1) {
                bottomVisibleFirstContainer.addView(child);
            } else if(index == selectedIndex + 2) {
                bottomVisibleSecondContainer.addView(child);
            } else {
                bottomInvisibleContainer.addView(child);
            }
        }
    }

    public View getSelectedView() {
        // Null until a view has been routed to the selected container.
        return selectedContainer.getChildAt(0);
    }

    public boolean shouldShowBottom(int index) {
        // Needs a view in both visible slots, so a selection at either of the last two indices
        // returns false at any index.
        return (index >= threshold && bottomVisibleFirstContainer.getChildCount() != 0 && bottomVisibleSecondContainer.getChildCount() != 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topInvisibleContainer = findViewById(R.id.topInVisiable);
        selectedContainer = findViewById(R.id.selected);
        bottomVisibleFirstContainer = findViewById(R.id.bottomVisiableFirst);
        bottomVisibleSecondContainer = findViewById(R.id.bottomVisiableSecond);
        bottomInvisibleContainer = findViewById(R.id.bottomInVisiable);
        optionsContainer = findViewById(R.id.options);
    }

    public void setOptionsView(View v) {
        if (v != null) {
            // A view can have only one parent, so it is detached from any previous one first.
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
        }
        optionsContainer.addView(v);
    }
}
