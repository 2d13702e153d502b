package com.norlatix.ucashier.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.ucashier.R;
import com.norlatix.ucashier.data.ThemeConfig;

import java.util.List;

/**
 * One pay channel (Alipay, WeChat Pay, a card term ...): icon, channel name, a "recommended"
 * label, the channel's activities, a FAQ icon, the UnionPay logo and a check box.
 */
public class PayTypeChannelView extends LinearLayout {
    private ImageView iconView;
    private TextView channelView;
    private TextView recommendView;
    private TextView activitiesView;
    private ImageView faqView;
    private ImageView unionLogoView;
    private UCashierCheckBox checkBox;

    public PayTypeChannelView(Context context) {
        this(context, null);
    }

    public PayTypeChannelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayTypeChannelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates into this view, so the layout's views become its children and the ids below
        // must exist in ucashier_paytype_channel_view.
        View contentView = View.inflate(getContext(), R.layout.ucashier_paytype_channel_view, this);
        iconView = contentView.findViewById(R.id.iv_icon_paytype_channel);
        channelView = contentView.findViewById(R.id.tv_channel_paytype_channel);
        recommendView = contentView.findViewById(R.id.tv_recommend_paytype_channel);
        activitiesView = contentView.findViewById(R.id.tv_activities_paytype_channel);
        faqView = contentView.findViewById(R.id.iv_faq_paytype_channel);
        unionLogoView = contentView.findViewById(R.id.iv_union_logo_paytype_channel);
        checkBox = contentView.findViewById(R.id.cb_paytype_channel);
    }

    /**
     * Exposed so that callers can set the image.
     */
    public ImageView getIconView() {
        return iconView;
    }

    public ImageView getUnionLogoView() {
        return unionLogoView;
    }

    public void setChannel(String channel) {
        channelView.setText(channel);
    }

    public void setRecommended(boolean recommended) {
        // Only shows or hides the label; its text is not set here.
        recommendView.setVisibility(recommended ? VISIBLE : GONE);
    }

    /**
     * Activities are shown on one line, separated by a space; none hides the line.
     */
    public void setActivities(List<String> activities) {
        if (activities == null || activities.isEmpty()) {
            activitiesView.setVisibility(GONE);
        } else {
            activitiesView.setVisibility(VISIBLE);
            // ["Save 5", "Gift"] gives "Save 5 Gift".
            activitiesView.setText(TextUtils.join(" ", activities));
        }
    }

    public void setFaqVisible(boolean visible) {
        faqView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setFaqClickListener(OnClickListener listener) {
        // Setting a listener also makes the FAQ icon clickable.
        faqView.setOnClickListener(listener);
    }

    public void setUnionLogoVisible(boolean visible) {
        unionLogoView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public void setCheckViewClickListener(OnClickListener listener) {
        checkBox.setOnClickListener(listener);
    }

    public void setThemeInfo(ThemeConfig themeInfo) {
        checkBox.setThemeInfo(themeInfo);
    }
}
