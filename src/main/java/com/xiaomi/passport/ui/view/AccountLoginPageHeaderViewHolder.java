/*
 * Wraps an inflated login-page header that holds a country-name label and a help label, and routes
 * taps on either label to one optional listener. The create method inflates the layout and looks
 * up both labels, and the constructor registers the holder itself as the click listener on each.
 * onClick then compares the tapped view by reference to pick the callback.
 */
package com.xiaomi.passport.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xiaomi.account.passportsdk.account_sso.R;

public class AccountLoginPageHeaderViewHolder implements View.OnClickListener {

    /**
     * Root of the header content; create gives it MATCH_PARENT RelativeLayout params so it fills a
     * RelativeLayout parent.
     */
    public final View viewRoot;

    public final TextView tvCountryName;
    public final TextView tvHelp;

    /**
     * Stays null until setOnActionListener is called; clicks before then are only tracked, not
     * dispatched.
     */
    @Nullable
    private OnActionListener onActionListener;

    public AccountLoginPageHeaderViewHolder(
            View viewRoot,
            TextView tvCountryName,
            TextView tvHelp
    ) {
        this.viewRoot = viewRoot;

        this.tvCountryName = tvCountryName;
        tvCountryName.setOnClickListener(this);
        this.tvHelp = tvHelp;
        tvHelp.setOnClickListener(this);
    }

    public static AccountLoginPageHeaderViewHolder create(Context context) {
        // Inflated with a null parent, so no layout params come from a parent; the params are
        // therefore set explicitly below.
        View viewContent = LayoutInflater.from(context).inflate(
                R.layout.passport_layout_account_login_page_header_end_view, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        viewContent.setLayoutParams(layoutParams);

        return new AccountLoginPageHeaderViewHolder(viewContent,
                viewContent.findViewById(R.id.country_name),
                viewContent.findViewById(R.id.help));
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // With no listener the click is still reported to the tracking helper before returning, so
        // every tap is tracked once.
        if (onActionListener == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // Matched by reference against the two labels; a tap on any other view is only tracked.
        if (v == tvHelp) {
            onActionListener.onHelpClicked(v);
        } else if (v == tvCountryName) {
            onActionListener.onCountryNameClicked(v);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setCountryName(String name) {
        tvCountryName.setText(name);
        // An empty or null name hides the label with GONE, so it takes no space; a non-empty name
        // shows it again.
        tvCountryName.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
    }

    public void setOnActionListener(@NonNull OnActionListener listener) {
        this.onActionListener = listener;
    }

    public interface OnActionListener {
        void onHelpClicked(View view);

        void onCountryNameClicked(View view);
    }
}
