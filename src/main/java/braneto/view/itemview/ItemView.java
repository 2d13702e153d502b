/*
 * Shared behaviour for list-row widgets whose subclasses inflate a layout and bind some of the
 * title, summary, recommend and arrow views. Each setter here returns silently when its target
 * view was not bound, so a subclass whose layout lacks a given child can still receive any call.
 * Visibility toggles use GONE, so hidden parts release their space, and the size setters resolve a
 * dimension resource to pixels.
 */
package braneto.view.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import braneto.v6.R;
import braneto.view.WidgetView;

public abstract class ItemView extends WidgetView {
    /**
     * Public so subclasses can bind the children; which ones end up non-null depends on the
     * subclass layout, for example ItemViewWithHead never sets summaryView.
     */
    public View itemContainer;
    public ImageView arrowView;
    public TextView titleView;
    public TextView summaryView;
    public TextView recommendView;

    public ItemView(@NonNull Context context, @Nullable AttributeSet attrs,int defStyle) {
        super(context, attrs,defStyle);
        // Looked up after the superclass constructor returns; if no child with this id exists at
        // that point it stays null, which setBackgroundPress tolerates.
        itemContainer = findViewById(R.id.airstar_item_view);
    }

    public void setArrowVisible(boolean visible) {
        if (arrowView == null)
            return;
        arrowView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRecommendVisible(boolean visible) {
        if (recommendView == null)
            return;
        recommendView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSummaryVisible(boolean visible) {
        if (summaryView == null)
            return;
        summaryView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBackgroundPress(boolean clickable) {
        if (itemContainer == null)
            return;
        itemContainer.setClickable(clickable);
    }

    public void setRecommend(String recommend) {
        if (recommendView == null)
            return;
        recommendView.setText(recommend);
    }

    public void setRecommend(@StringRes int recommend) {
        if (recommendView == null)
            return;
        recommendView.setText(recommend);
    }

    /**
     * The dimension resource is resolved to whole pixels and applied with COMPLEX_UNIT_PX, so no
     * extra density scaling is added; a value of 15.6 px becomes 16. The title and summary size
     * setters work the same way.
     */
    public void setRecommendSize(@DimenRes int size) {
        if (recommendView == null)
            return;
        recommendView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(size));
    }

    public void setSummary(@StringRes int summary) {
        if (summaryView == null)
            return;
        summaryView.setText(summary);
    }

    public void setSummary(String summary) {
        if (summaryView == null)
            return;
        summaryView.setText(summary);
    }

    public void setSummarySize(@DimenRes int size) {
        if (summaryView == null)
            return;
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(size));
    }

    public void setTitle(@StringRes int title) {
        if (titleView == null)
            return;
        titleView.setText(title);
    }

    public void setTitle(String title) {
        if (titleView == null)
            return;
        titleView.setText(title);
    }

    public void setTitleSize(@DimenRes int size) {
        if (titleView == null)
            return;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(size));
    }

}
