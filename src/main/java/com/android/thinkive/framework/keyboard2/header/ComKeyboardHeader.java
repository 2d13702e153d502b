/*
 * Header with three tab-like switches (indices 0, 1, 2) and a hide icon, built from a layout 46 dp
 * tall. When a listener is set, a tap on a switch goes through clickItem. clickItem highlights
 * that switch and its indicator, dims the other two, records the index and passes it to the
 * listener. setBlackSkinEnable changes the dim colour that later clickItem calls use and swaps the
 * hide icon.
 */
package com.android.thinkive.framework.keyboard2.header;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.thinkive.framework.R;
import com.android.jalvirex.framework.util.ScreenUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ComKeyboardHeader extends BaseKeyHeader {

    /** 字体默认颜色 */
    private int itemTextColor = Color.BLACK;

    private int headerHeight;

    /** 当前选中项 */
    private int currentIndex;
    /** 事件监听器 */
    private OnClickListener mOnClickListener;

    /**
     * 选中字母
     */
    private TextView switchAbcBtn;
    /**
     * 选中数字按钮
     */
    private TextView switchNumBtn;
    /**
     * 选中符号按钮
     */
    private TextView switchSymbolsBtn;

    private View switchAbcIndicator;

    private View switchNumIndicator;

    private View switchSymbolsIndicator;

    /**
     * 隐藏按钮
     */
    private ImageView hideBtn;

    private Context context;

    public ComKeyboardHeader(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View buildView(Context context) {
        // Inflated without a parent, the root gets no layout params from the layout file, so the
        // next lines set match-parent width and the 46 dp height.
        View convertView = LayoutInflater.from(context).inflate(R.layout.tk_keyboard2_header, null);
        headerHeight = (int) ScreenUtil.dpToPx(context, 46);
        convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        switchAbcBtn = convertView.findViewById(R.id.bt_switch_abc_btn);
        switchAbcIndicator = convertView.findViewById(R.id.bt_switch_abc_indicator);
        switchNumBtn =  convertView.findViewById(R.id.bt_switch_num_btn);
        switchNumIndicator = convertView.findViewById(R.id.bt_switch_num_indicator);
        switchSymbolsBtn = convertView.findViewById(R.id.bt_switch_symbols_btn);
        switchSymbolsIndicator = convertView.findViewById(R.id.bt_switch_symbols_indicator);
        switchAbcBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Without a listener the tap changes nothing on screen, since clickItem is only
                // reached when one is set. The click is reported to the analytics helper either
                // way.
                if(getOnClickListener() != null) {
                    clickItem(0);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        switchNumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if(getOnClickListener() != null) {
                    clickItem(1);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        switchSymbolsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if(getOnClickListener() != null) {
                    clickItem(2);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        hideBtn = (ImageView) convertView.findViewById(R.id.tk_keyboard_hide_btn);
        return convertView;
    }

    /**
     * 选中一个item
     * @param index
     */
    public void clickItem(int index) {
        // Example: clickItem(1) paints the number switch in the highlight colour with its
        // indicator VISIBLE. The letter and symbol switches get itemTextColor, and their
        // indicators go INVISIBLE, which keeps their space. Any index outside 0–2 leaves all views
        // as they were but is still stored and passed on.
        switch (index) {
            case 0:
                switchAbcBtn.setTextColor(0xFFFF5656);
                switchAbcIndicator.setVisibility(View.VISIBLE);
                switchNumBtn.setTextColor(itemTextColor);
                switchNumIndicator.setVisibility(View.INVISIBLE);
                switchSymbolsBtn.setTextColor(itemTextColor);
                switchSymbolsIndicator.setVisibility(View.INVISIBLE);
                break;
            case 1:
                switchAbcBtn.setTextColor(itemTextColor);
                switchAbcIndicator.setVisibility(View.INVISIBLE);
                switchNumBtn.setTextColor(0xFFFF5656);
                switchNumIndicator.setVisibility(View.VISIBLE);
                switchSymbolsBtn.setTextColor(itemTextColor);
                switchSymbolsIndicator.setVisibility(View.INVISIBLE);
                break;
            case 2:
                switchAbcBtn.setTextColor(itemTextColor);
                switchAbcIndicator.setVisibility(View.INVISIBLE);
                switchNumBtn.setTextColor(itemTextColor);
                switchNumIndicator.setVisibility(View.INVISIBLE);
                switchSymbolsBtn.setTextColor(0xFFFF5656);
                switchSymbolsIndicator.setVisibility(View.VISIBLE);
                break;
        }
        // The listener check is repeated here because clickItem is public. Called directly with no
        // listener set, it only updates the views and the stored index.
        currentIndex = index;
        if(getOnClickListener() != null) {
            getOnClickListener().onClick(currentIndex);
        }
    }

    @Override
    public EditText[] onBindingKeyboard() {
        // Returns null, not an empty array.
        return null;
    }

    @Override
    public int getHeight() {
        return headerHeight;
    }

    public OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * 启动黑色皮肤
     */
    public void setBlackSkinEnable(boolean enable) {
        // Passing false does nothing, so an enabled black skin is never turned back. Switches
        // already drawn keep their colour until the next clickItem. This uses the context field,
        // which is only set after construction.
        if(enable) {
            itemTextColor = Color.WHITE;
            hideBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.tk_keyboard_black_skin_hide_icon));
        }
    }

    /**
     * 事件监听
     */
    public interface OnClickListener {
        void onClick(int toIndex);
    }


}
