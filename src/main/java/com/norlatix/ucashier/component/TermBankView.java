/*
 * Shows one bank card row for instalment choices: an icon, a title, a detail line, an optional
 * label and a switch icon that toggles between expanded and collapsed. The layout is inflated once
 * in the constructor and the child views are cached in fields. Tapping the switch flips the stored
 * status, swaps its icon and then tells the registered listener the new value. Callers fill the
 * text through the setters.
 */
package com.norlatix.ucashier.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.sdk.common.listener.SimpleClickListener;
import com.norlatix.ucashier.R;

/**
 * 期数银行卡信息View
 * 需要展示的内容有: 图标、标题、分期详情、标签、展开/折叠图标
 */
public class TermBankView extends LinearLayout {
    private ImageView iconView;   // 银行卡Icon
    private TextView titleView;   // 标题
    private TextView desView;     // 银行卡分期详情
    private TextView labelView;   // 标签
    private ImageView switchView; // 切换展开/折叠的开关
    private OnSwitchStatusChangeListener switchStatusListener;
    /**
     * Starts false, meaning not expanded; true selects the collapse icon in setStatus.
     */
    private boolean status = false; // 开关状态

    public TermBankView(Context context) {
        this(context, null);
    }

    public TermBankView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TermBankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Passing this as root attaches the inflated layout directly to this LinearLayout, so the
        // lookups below search the children just added.
        View contentView = View.inflate(getContext(), R.layout.ucashier_paytype_term_bank_view, this);
        iconView = contentView.findViewById(R.id.civ_icon_term_bank_item);
        titleView = contentView.findViewById(R.id.tv_title_term_bank_item);
        desView = contentView.findViewById(R.id.tv_des_term_bank_item);
        labelView = contentView.findViewById(R.id.tv_label_term_bank_item);
        switchView = contentView.findViewById(R.id.iv_switch_term_bank_item);
        switchView.setOnClickListener(new SimpleClickListener() {
            @Override
            protected void doClick(View view) {
                // The status is updated before the listener runs, so the listener receives the new
                // value; a change made through setStatus from outside does not call the listener.
                setStatus(!status);
                if (switchStatusListener != null) {
                    switchStatusListener.onSwitchStatusChanged(status);
                }
            }
        });
    }

    public ImageView getIconView() {
        return iconView;
    }

    public void setDes(String des) {
        desView.setText(des);
    }

    /**
     * Set View label
     * @param label 标签内容，如果为空，隐藏
     */
    public void setLabel(String label) {
        // Null and empty strings both hide the label with GONE, so it takes no space in the row.
        if (TextUtils.isEmpty(label)) {
            labelView.setVisibility(GONE);
        } else {
            labelView.setVisibility(VISIBLE);
            labelView.setText(label);
        }
    }

    public void setOnSwitchStatusChangeListener(OnSwitchStatusChangeListener listener) {
        this.switchStatusListener = listener;
    }

    /**
     * Only a real change swaps the icon, so calling this again with the current value does
     * nothing; for example true shows the collapse drawable and false shows the expand drawable.
     */
    public void setStatus(boolean status) {
        if (this.status != status) {
            this.status = status;
            switchView.setImageResource(
                    status ? R.drawable.ucashier_term_bank_item_switch_collapse : R.drawable.ucashier_term_bank_item_switch_expand
            );
        }
    }

    /**
     * 设置切换View可点
     * @param enabled 是否可点
     */
    public void setSwitchViewEnabled(boolean enabled) {
        // Only the switch icon is affected; a disabled switch ignores taps, so the status can then
        // change only through setStatus.
        switchView.setEnabled(enabled);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public interface OnSwitchStatusChangeListener {
        void onSwitchStatusChanged(boolean newStatus);
    }
}
