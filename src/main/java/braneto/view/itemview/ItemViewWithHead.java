/*
 * Item row with a leading head image. init inflates its layout and binds title, recommend, head
 * and arrow, leaving summaryView unset, so the inherited summary setters do nothing here. The head
 * setters have no null check and need init to have run.
 */
package braneto.view.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import braneto.v6.R;

public class ItemViewWithHead extends ItemView {
    private ImageView headView;

    public ItemViewWithHead(@NonNull Context context) {
        this(context, null);
    }

    public ItemViewWithHead(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ItemViewWithHead(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
    }

    @Override
    protected void init() {
        FrameLayout.inflate(getContext(), R.layout.miui_item_view_with_head, this);
        titleView = findViewById(R.id.title);
        recommendView = findViewById(R.id.recommend);
        // headView is private, so only setHeadVisible and setHeadImageResource can change it.
        headView = findViewById(R.id.head);
        arrowView = findViewById(R.id.arrow);

    }

    public void setHeadVisible(boolean visible) {
        headView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setHeadImageResource(int res) {
        headView.setImageResource(res);
    }


}
