package com.norlatix.transfer.ui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.norlatix.transfer.R;
import com.norlatix.wallet.ui.item.RadioTableRow;

/**
 * A {@link Checkable} row whose drawable state reflects its position in the group.
 */
public class TransferArrivalTimeRadioTableRow extends RadioTableRow<RadioTableRow.KeyValue> implements Checkable {
    /**
     * Indicates this is the only item in the list. It's both the first and last item of the group.
     */
    public static final int TYPE_SINGLE_INDEX = 0;
    /**
     * Indicates this is the first item of the group.
     */
    public static final int TYPE_FIRST_INDEX = 1;
    /**
     * Indicates this is the middle item of the group. It's neither the first nor last item of the group.
     */
    public static final int TYPE_MIDDLE_INDEX = 2;
    /**
     * Indicates this is the last item of the group.
     */
    public static final int TYPE_LAST_INDEX = 3;

    /**
     * Stays null until setState is called, so onCreateDrawableState adds no position state before
     * that.
     */
    private int[] currentDrawableState;
    private int[] stateSingleDrawable =
            {android.R.attr.state_single};
    private int[] stateFirstDrawable =
            {android.R.attr.state_first};
    private int[] stateMiddleDrawable =
            {android.R.attr.state_middle};
    private int[] stateLastDrawable =
            {android.R.attr.state_last};

    private TextView summaryView;
    private TextView detailView;
    private ImageView checkView;

    public TransferArrivalTimeRadioTableRow(Context context) {
        this(context, null);
    }

    public TransferArrivalTimeRadioTableRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /**
     * Runs with the row's children already present; the views below must exist in the layout or
     * later calls fail.
     */
    @Override
    protected void initView() {
        summaryView = (TextView) findViewById(R.id.summary);
        detailView = (TextView) findViewById(R.id.detail);
        checkView = (ImageView) findViewById(R.id.check_circle);
    }

    @Override
    public void bindItem(int position, RadioTableRow.KeyValue item) {
        this.index = position;
        summaryView.setText(item.key);
        detailView.setText(item.value);
    }

    /**
     * Picks the position state merged into the drawable state; any value outside 0 to 3 is treated
     * as single. The new state shows only after refreshDrawableState runs, which setChecked
     * triggers on a change.
     */
    public void setState(int state) {
        switch (state) {
            case TYPE_SINGLE_INDEX:
                currentDrawableState = stateSingleDrawable;
                break;
            case TYPE_FIRST_INDEX:
                currentDrawableState = stateFirstDrawable;
                break;
            case TYPE_MIDDLE_INDEX:
                currentDrawableState = stateMiddleDrawable;
                break;
            case TYPE_LAST_INDEX:
                currentDrawableState = stateLastDrawable;
                break;
            default:
                currentDrawableState = stateSingleDrawable;
                break;
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        if (currentDrawableState != null && currentDrawableState.length > 0) {
            // Reserves room for the position attributes so mergeDrawableStates can append them
            // without overflowing the array.
            final int[] drawableState =
                    super.onCreateDrawableState(extraSpace + currentDrawableState.length);
            TableRow.mergeDrawableStates(drawableState, currentDrawableState);
            return drawableState;
        } else {
            return super.onCreateDrawableState(extraSpace);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Returns early on an unchanged value, so a repeat call neither touches checkView nor
        // refreshes the drawable state.
        if (checked == this.checked) {
            return;
        } else {
            super.setChecked(checked);
            // The check circle follows the row through its selected state, not its own checked
            // state.
            checkView.setSelected(checked);
            refreshDrawableState();
        }
    }
}
