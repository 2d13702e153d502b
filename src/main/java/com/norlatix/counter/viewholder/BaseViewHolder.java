/*
 * Base for pay type list rows. The constructor looks up the shared row views once, and each
 * subclass's bind fills them through the helpers here. Each helper that hides a view in one branch
 * shows it in the other. Calling a helper on a recycled row therefore resets that view from its
 * last item.
 */
package com.norlatix.counter.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.common.data.ImageLoader;
import com.norlatix.counter.R;
import com.norlatix.counter.model.PayType;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    private ImageView iconView;
    private TextView titleView;
    private TextView summaryView;
    private TextView markView;
    private ImageView radioView;
    private ImageView addView;
    private ImageView cardSchemeIconView;

    BaseViewHolder(@NonNull View itemView) {
        super(itemView);

        iconView = itemView.findViewById(R.id.icon);
        titleView = itemView.findViewById(R.id.title);
        summaryView = itemView.findViewById(R.id.summary);
        markView = itemView.findViewById(R.id.mark);
        radioView = itemView.findViewById(R.id.radio);
        addView = itemView.findViewById(R.id.add);
        cardSchemeIconView = itemView.findViewById(R.id.iv_card_scheme_icon);
    }

    public abstract void bind(PayType payType, int position);

    /**
     * An empty value makes the scheme icon INVISIBLE, which still takes layout space, unlike
     * loadIcon, which uses GONE.
     */
    void loadCardSchemeIcon(String cardSchemeIcon) {
        if (TextUtils.isEmpty(cardSchemeIcon)) {
            cardSchemeIconView.setVisibility(View.INVISIBLE);
        } else {
            cardSchemeIconView.setVisibility(View.VISIBLE);
            ImageLoader.with(cardSchemeIconView.getContext())
                    .load(cardSchemeIcon)
                    .into(cardSchemeIconView);
        }
    }

    /**
     * An empty URL removes the icon from layout with GONE; a non-empty one is shown and loaded.
     */
    void loadIcon(String icon) {
        if (TextUtils.isEmpty(icon)) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            ImageLoader.with(iconView.getContext())
                    .load(icon)
                    .into(iconView);
        }
    }

    /**
     * The title is always set; summary and mark are hidden when empty, null included, because
     * TextUtils.isEmpty treats null as empty.
     */
    void bindText(String title, String summary, String mark) {
        titleView.setText(title);
        if (TextUtils.isEmpty(summary)) {
            summaryView.setVisibility(View.GONE);
        } else {
            summaryView.setVisibility(View.VISIBLE);
            summaryView.setText(summary);
        }
        if (TextUtils.isEmpty(mark)) {
            markView.setVisibility(View.GONE);
        } else {
            markView.setVisibility(View.VISIBLE);
            markView.setText(mark);
        }

    }

    /**
     * Always shows the icon, undoing a GONE left by loadIcon on a recycled row.
     */
    void loadIconResource(int res) {
        iconView.setVisibility(View.VISIBLE);
        ImageLoader.with(iconView.getContext())
                .load(res)
                .into(iconView);
    }

    void setMarkAlpha(float alpha) {
        markView.setAlpha(alpha);
    }

    /**
     * Colors only the title and summary; the mark keeps its own color.
     */
    void setTextColor(int color) {
        titleView.setTextColor(color);
        summaryView.setTextColor(color);
    }

    /**
     * Fades only the two icons; text is dimmed through setTextColor and setMarkAlpha instead.
     */
    void setContentAlpha(float alpha) {
        iconView.setAlpha(alpha);
        cardSchemeIconView.setAlpha(alpha);
    }

    /**
     * The radio takes precedence: (true, true) shows the radio and hides the add view, and (false,
     * false) hides both.
     */
    void setSelectionVisibility(boolean isShowRadio, boolean isShowAdd) {
        if (isShowRadio) {
            radioView.setVisibility(View.VISIBLE);
            addView.setVisibility(View.GONE);
        } else if (isShowAdd) {
            addView.setVisibility(View.VISIBLE);
            radioView.setVisibility(View.GONE);
        } else{
            addView.setVisibility(View.GONE);
            radioView.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the radio through its selected state, not a checked state.
     */
    public void setRadioChecked(boolean checked) {
        radioView.setSelected(checked);
    }

}
