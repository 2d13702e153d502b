/*
 * Provides a checkable grid cell for one installment term. It finds its four text views after
 * inflation, fills them from a term in bindTerm, and restyles its background, title colour and
 * mark margins when its checked state changes. The checked flag is kept in a field so a grid in
 * single choice mode can set and read it through Checkable.
 */
package com.norlatix.installment.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.norlatix.installment.R;
import com.norlatix.installment.order.InstallmentTerm;

/**
 * Child views are looked up in onFinishInflate, so this class works only when inflated from a
 * layout with those ids. Calling bindTerm or setChecked before inflation finishes would hit null
 * fields.
 */
public class TermItem extends FrameLayout implements Checkable {
    private boolean checked;

    /**
     * 标记，显示分期提示
     */
    private TextView markView;

    /**
     * 标题，显示每期描述
     */
    private TextView titleView;

    /**
     * 摘要，显示每期手续费描述
     */
    private TextView summaryView;

    /**
     * 额外信息，显示免手续费与减免描述
     */
    private TextView extraView;

    public TermItem(Context context) {
        this(context, null);
    }

    public TermItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TermItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * An empty tip or per-term fee text hides its view. The title is set on every call, even when
     * the text is empty.
     */
    public void bindTerm(InstallmentTerm term) {
        if (TextUtils.isEmpty(term.mTip)) {
            markView.setVisibility(GONE);
        } else {
            markView.setVisibility(VISIBLE);
            markView.setText(term.mTip);
        }

        titleView.setText(term.mEachDesc);

        if (TextUtils.isEmpty(term.mEachFeeDesc)) {
            summaryView.setVisibility(GONE);
        } else {
            summaryView.setVisibility(VISIBLE);
            summaryView.setText(term.mEachFeeDesc);
        }

        // Free fee and reduce text are joined with a space and trimmed, so one empty part leaves
        // no stray space; e.g. "" and "X" give "X".
        String extra = (term.mFreeFeeDesc + " " + term.mReduceDesc).trim();
        if (TextUtils.isEmpty(extra)) {
            extraView.setVisibility(GONE);
        } else {
            extraView.setVisibility(VISIBLE);
            extraView.setText(extra);
        }

    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        markView = findViewById(R.id.mark);
        titleView = findViewById(R.id.title);
        summaryView = findViewById(R.id.summary);
        extraView = findViewById(R.id.extra);
    }

    /**
     * The margins of 3 are pixel values, as layout params fields always are; unchecking resets
     * them to 0. The cast holds only while the mark is a direct child of this FrameLayout.
     */
    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            setBackgroundResource(R.drawable.norlatix_term_item_bg_p);
            titleView.setTextColor(getResources().getColor(R.color.norlatix_color_0097ff));
            LayoutParams lp = (LayoutParams) markView.getLayoutParams();
            lp.topMargin = 3;
            lp.rightMargin = 3;
            markView.setLayoutParams(lp);
        } else {
            setBackgroundResource(R.drawable.norlatix_term_item_bg_n);
            titleView.setTextColor(getResources().getColor(R.color.norlatix_color_131c31));
            LayoutParams lp = (LayoutParams) markView.getLayoutParams();
            lp.topMargin = 0;
            lp.rightMargin = 0;
            markView.setLayoutParams(lp);
        }
    }

    @Override
    public void toggle() {
        // Flips the state through setChecked, so toggling also swaps the background, title colour
        // and mark margins.
        setChecked(!isChecked());
    }
}
