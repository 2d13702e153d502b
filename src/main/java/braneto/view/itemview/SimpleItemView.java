/*
 * Item row with title, summary, arrow and a switch that grows to double-line height when text set
 * through the String setters is too wide. init binds the views and prepares a TextPaint sized like
 * the row text. setTitle and setSummary pass their text to adjustLayoutForText, which measures it
 * against the title view's max width, read once and cached. The @StringRes setters are not
 * overridden, so they never trigger that check.
 */
package braneto.view.itemview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import braneto.v6.R;

public class SimpleItemView extends ItemView {
    private Switch switchView;
    private TextPaint measurePaint;

    public SimpleItemView(@NonNull Context context) {
        this(context, null);
    }

    public SimpleItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        FrameLayout.inflate(getContext(), R.layout.miui_item_view, this);
        titleView = findViewById(R.id.title);
        summaryView = findViewById(R.id.summary);
        arrowView = findViewById(R.id.arrow);
        switchView = findViewById(R.id.check);
        measurePaint = new TextPaint();
        // Only the text size is set, so measurements ignore the typeface; bold text from
        // setLeftWeight or setRightWeight is measured as regular.
        measurePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.airstar_text_size));
    }

    public void setSwitchVisible(boolean visible) {
        switchView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean getSwitchChecked() {
        return switchView.isChecked();
    }

    public void setLeftWeight(boolean bold) {
        titleView.setTextColor(getResources().getColor(R.color.airstar_text_color));
        if (bold) {
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    public void setRightWeight(boolean bold) {
        summaryView.setTextColor(getResources().getColor(R.color.airstar_text_color));
        if (bold) {
            summaryView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    @Override
    public void setSummary(String summary) {
        super.setSummary(summary);
        adjustLayoutForText(summary);
    }

    public void setSwitchOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        adjustLayoutForText(title);
    }

    /**
     * Zero means not yet read; it is filled lazily from titleView, after the layout is bound.
     */
    private float titleMaxWidth = 0;

    // Switches the item to double-line height when the text is wider than the title's max width.
    private void adjustLayoutForText(String content) {
        if (!TextUtils.isEmpty(content) && measurePaint != null) {
            float width = measurePaint.measureText(content);
            if (titleMaxWidth <= 0)
                titleMaxWidth = titleView.getMaxWidth();
            // With a max width of 300 px, a summary measuring 340 px switches the container to the
            // double-line height, while one of 250 px leaves it unchanged. The switch is one-way:
            // shorter text set later does not restore the single-line height.
            if (width > titleMaxWidth)
                setViewLayoutParams(itemContainer, 0, (int) getResources().getDimension(R.dimen.airstar_item_view_double_line_height));
        }
    }
}
