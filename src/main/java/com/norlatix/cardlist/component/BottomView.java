/*
 * Stretches a view so it fills the content area left under its preceding sibling. After the normal
 * measure it reads the content height. When no content view is found, it uses the screen height
 * minus the status and action bar dimensions instead. It then grows its own height by the leftover
 * gap and never drops below its measured height.
 */
package com.norlatix.cardlist.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.norlatix.cardlist.R;
import com.norlatix.common.data.DeviceInfo;

public class BottomView extends LinearLayout {
    public BottomView(Context context) {
        this(context, null);
    }
    public BottomView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }
    public BottomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //内容高度
        int contentHeight = 0;
        View content = getRootView().findViewById(android.R.id.content);
        //优先取content的高度，取不到时用屏幕高度减去状态栏和标题栏高度
        if (content != null) {
            contentHeight = content.getMeasuredHeight();
        } else {
            DeviceInfo instance = DeviceInfo.getInstance();
            contentHeight = instance.getScreenHeight()
                    - getResources().getDimensionPixelSize(R.dimen.norlatix_status_bar_height)
                    - getResources().getDimensionPixelSize(R.dimen.norlatix_action_bar_height);
        }
        int childPos; //上一个子布局的底部位置
        ViewGroup vg = (ViewGroup) this.getParent();
        //获取父布局的子布局数量
        int totalCount = vg.getChildCount();
        // With fewer than two children there is no preceding sibling, so the normal measurement is
        // kept.
        if (totalCount < 2) {
            return;//子布局数量不足2个时不做拉伸
        }
        //最后一个子布局为BottomView,因此取倒数第二个子布局
        childPos = vg.getChildAt(totalCount - 2).getBottom();
        //getDimensionPixelSize 返回的是实际的像素值
        int topMargin = getResources().getDimensionPixelSize(R.dimen.norlatix_customer_service_button_margin_bottom);
        int bottomMargin = getResources().getDimensionPixelSize(R.dimen.norlatix_customer_service_button_margin_bottom);
        //拉伸的高度 = 内容高度 - 子布局底部高度 - 子布局高度 -上margin - 下margin
        int vheight = contentHeight - childPos - getMeasuredHeight() - topMargin - bottomMargin;
        int scale = getMeasuredHeight();
        if (vheight > 0) {
            scale += vheight;
        }
        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(scale, MeasureSpec.EXACTLY));

    }
}
