/*
 * Shows a menu list as a drop-down popup beside an anchor view and dims the host window while it
 * is open. The constructor inflates the list, attaches the adapter and fixes the width; setData
 * fills the adapter and setOnItemClickListener registers the caller's handler. show saves the
 * window alpha, lowers it to 0.75 and restores it on dismiss.
 */
package com.norlatix.sdk.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norlatix.sdk.adapter.MenuListAdapter;
import com.norlatix.sdk.app.MenuData;
import com.norlatix.sdk.web.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

/**
 * Description 沉浸式提示框
 */
public class ImmersionListPopupWindow extends PopupWindow {

    private static final String TAG = "ImmersionPopupWindow";
    private MenuListAdapter mAdapter;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private ListView mListView;
    /**
     * Must be an Activity, because showWithAnchor casts it to reach the window.
     */
    private Context mContext;
    private final int mWidth;
    /**
     * Window alpha captured before dimming, read back by the dismiss listener.
     */
    private float mAlpha;

    public ImmersionListPopupWindow(Context context) {
        super(context);
        mContext = context;
        setContentView(createView(context));
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWidth = context.getResources().getDimensionPixelSize(R.dimen.norlatix_sdk_web_immersion_window_width);
        setWidth(mWidth);
        setAnimationStyle(R.style.ImmersionPopWindowAnim);
    }

    private View createView(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.norlatix_sdk_web_immersion_window, null);
        mListView = root.findViewById(R.id.lv_list_immersion_window);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting header views turns list positions into adapter indices, e.g. with
                // one header, position 3 is item 2 and a tap on the header gives -1, which is not
                // forwarded.
                int adapterPosition = position - mListView.getHeaderViewsCount();
                if (adapterPosition >= 0 && adapterPosition < mAdapter.getCount()
                        && mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(parent, view, adapterPosition, id);
                }
                // Dismissal happens even when the click is ignored or no listener is set.
                dismiss();
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        mAdapter = new MenuListAdapter(context);
        mListView.setAdapter(mAdapter);
        return root;
    }

    private void showWithAnchor(View anchor) {
        final Window window = ((Activity) mContext).getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        mAlpha = lp.alpha;
        // The listener is replaced on every show, so it restores the alpha captured for that show.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = mAlpha;
                window.setAttributes(lp);
            }
        });
        lp.alpha = 0.75F;
        window.setAttributes(lp);
        // With width 300 px and an anchor 100 px wide, x offset is -(300 - 50) = -250, so the
        // popup's right edge lines up with the anchor's horizontal centre.
        showAsDropDown(anchor, -(mWidth - anchor.getWidth() / 2), 0);
    }

    public void setData(List<MenuData> data) {
        mAdapter.setData(data);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void show(View anchor) {
        if (anchor == null) {
            Log.e(TAG, "show: anchor is null");
            return;
        }
        // Focusable so the popup takes key events such as back while shown.
        setFocusable(true);
        showWithAnchor(anchor);
    }
}
