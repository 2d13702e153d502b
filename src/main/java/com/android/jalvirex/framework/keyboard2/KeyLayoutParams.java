/*
 * Layout params for one key: x and y give its top-left position inside KeyContentView, the
 * inherited width and height give its drawn size, and the padding values offset its placement and
 * enlarge its touch area.
 */
package com.android.jalvirex.framework.keyboard2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class KeyLayoutParams extends ViewGroup.LayoutParams {
    // 用来计算摆放的位置
    public int x;
    public int y;
    public int cellWidth;
    public int cellHeight;
    //计算摆在位置时的padding值
    public int paddingLeft, paddingTop, paddingRight, paddingBottom;

    public KeyLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyLayoutParams(int width, int height) {
        super(width, height);
    }

    public KeyLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }
}
