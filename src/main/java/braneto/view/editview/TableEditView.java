/*
 * Builds a titled text-entry row from an inflated layout. init inflates the layout into this view,
 * binds the title, input, summary and trailing image, and gives the input focus. The other methods
 * toggle visibility or set content on those bound children, so they rely on init having run first.
 */
package braneto.view.editview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import braneto.v6.R;

public class TableEditView extends EditView {
    private TextView titleView;
    private TextView summaryView;
    private ImageView rightImageView;
    public TableEditView(@NonNull Context context) {
        this(context, null);
    }

    public TableEditView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TableEditView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
    }

    @Override
    protected void init() {
        FrameLayout.inflate(getContext(), R.layout.miui_table_edit_view, this);
        titleView = this.findViewById(R.id.title);
        // Assigns the inherited field, which is what getEditText and getEditTextContent read.
        editText = this.findViewById(R.id.edit);
        summaryView = this.findViewById(R.id.summary);
        rightImageView = this.findViewById(R.id.img);
        editText.requestFocus();
    }

    public void setSummaryVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden summary frees its space in the layout.
        summaryView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public TextView getSummaryText() {
        return summaryView;
    }

    public void setRightImageVisible(boolean visible) {
        rightImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightImageResource(int res) {
        rightImageView.setImageResource(res);
    }

    /**
     * Sets the accessibility description together with the click handler, so screen readers can
     * announce the image when it acts as a button.
     */
    public void setRightOnClickListener(String desc, OnClickListener listener) {
        rightImageView.setContentDescription(desc);
        rightImageView.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(@StringRes int res) {
        titleView.setText(res);
    }

}
