/*
 * Shows a dialog whose layout and view binding both come from the caller. setLayoutId sets the
 * layout that intLayoutId returns, and setConvertListener sets the callback that convertView
 * forwards the ViewHolder and dialog to. The listener is written to the saved-state bundle as a
 * Serializable and read back in onCreate, so it survives recreation only if its object serializes.
 */
package com.jalvirex.framework.support.dialog;

import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

/**
 * 自定义View的Dialog
 */
public class TkCustomDialog extends BaseNiceDialog {

    private ViewConvertListener convertListener;

    public static TkCustomDialog with() {
        return new TkCustomDialog();
    }

    @Override
    public void convertView(ViewHolder viewHolder, BaseNiceDialog dialog) {
        if (convertListener != null) {
            // Without a listener the inflated layout is shown as-is with nothing bound.
            convertListener.convertView(viewHolder, dialog);
        }
    }

    @Override
    public int intLayoutId() {
        return layoutId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh creation the bundle is null and the listener passed to setConvertListener is
        // kept; only a recreated instance takes it from saved state.
        if (savedInstanceState != null) {
            convertListener = (ViewConvertListener) savedInstanceState.getSerializable("listener");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("listener", convertListener);
    }

    public TkCustomDialog setConvertListener(ViewConvertListener convertListener) {
        this.convertListener = convertListener;
        return this;
    }

    public TkCustomDialog setLayoutId(@LayoutRes int layoutId) {
        // Writes the inherited layoutId field that intLayoutId returns, so it must be set before
        // the view is inflated.
        this.layoutId = layoutId;
        return this;
    }

}
