/*
 * Item row with a leading icon and a status text. init inflates its layout and binds icon, title,
 * recommend, summary and status, leaving arrowView unset, so setArrowVisible does nothing here.
 * The status and icon setters act on their views without null checks, so they rely on init having
 * run.
 */
package braneto.view.itemview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import braneto.v6.R;

public class ItemViewWithIcon extends ItemView {
    private ImageView iconView;
    public TextView statusView;

    public ItemViewWithIcon(@NonNull Context context) {
        this(context, null);
    }

    public ItemViewWithIcon(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemViewWithIcon(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        FrameLayout.inflate(getContext(), R.layout.miui_item_view_with_icon, this);
        iconView = findViewById(R.id.icon);
        titleView = findViewById(R.id.title);
        recommendView = findViewById(R.id.recommend);
        summaryView = findViewById(R.id.summary);
        statusView = findViewById(R.id.status);
    }

    public void setStatusVisible(boolean visible) {
        statusView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setIconImageResource(int res) {
        iconView.setImageResource(res);
    }

    public void setStatus(String status) {
        statusView.setText(status);
    }

    public void setStatus(@StringRes int status) {
        statusView.setText(status);
    }

    /**
     * Takes a color resource id, not a color value; it is resolved through the current resources
     * before being applied.
     */
    public void setStatusColor(@ColorRes int color) {
        statusView.setTextColor(getResources().getColor(color));
    }

    /**
     * A null typeface is ignored, leaving the current summary typeface in place rather than
     * resetting it.
     */
    public void setSummaryType(Typeface typeface) {
        if (typeface == null) {
            return;
        }
        summaryView.setTypeface(typeface);
    }

}
