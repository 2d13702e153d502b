/*
 * A text view that turns the trade status codes 1 to 4 into one extra drawable state attribute,
 * the same way as TradeStateImageView. setStatus picks an attribute array and passes it to the
 * inherited setExtraState. Any other code changes nothing.
 */
package com.norlatix.traderecord.ui.item;

import android.content.Context;
import android.util.AttributeSet;

import com.norlatix.common.component.ExtraStateTextView;
import com.norlatix.traderecord.R;

public class TradeStateTextView extends ExtraStateTextView {
    /**
     * Each array holds one attribute, and the public STATE_ constant next to it gives the code
     * that selects it.
     */
    private static final int[] CLOSED_STATE = new int[]{R.attr.trade_state_closed};
    public static final int STATE_CLOSED = 3;
    private static final int[] FINISH_STATE = new int[]{R.attr.trade_state_finish};
    public static final int STATE_FINISH = 2;
    private static final int[] FUTURE_STATE = new int[]{R.attr.trade_state_future};
    public static final int STATE_FUTURE = 4;
    private static final int[] PROCESSING_STATE = new int[]{R.attr.trade_state_processing};
    public static final int STATE_PROCESSING = 1;

    public TradeStateTextView(Context context) {
        this(context, null);
    }

    public TradeStateTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TradeStateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * For example, setStatus(4) applies the future attribute and setStatus(0) is ignored, so the
     * view keeps its last state.
     */
    public void setStatus(int state) {
        if (isValidState(state)) {
            int[] stateSet = null;
            if (state == 1) {
                stateSet = PROCESSING_STATE;
            } else if (state == 2) {
                stateSet = FINISH_STATE;
            } else if (state == 3) {
                stateSet = CLOSED_STATE;
            } else if (state == 4) {
                stateSet = FUTURE_STATE;
            }
            if (stateSet != null) {
                setExtraState(stateSet);
            }
        }
    }

    /**
     * Valid codes are exactly 1, 2, 3 and 4.
     */
    private boolean isValidState(int state) {
        return state == 1 || state == 2 || state == 3 || state == 4;
    }
}
