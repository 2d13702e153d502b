/*
 * Makes a TableRow act like a radio button: clicks only ever check it, and the check state is
 * reported to a single OnCheckedChangeListener. Subclasses find their child views in initView,
 * called once inflation finishes, and fill them in bindItem, which also receives the row's index;
 * getIndex returns the protected index field.
 */
package com.norlatix.wallet.ui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.widget.Checkable;
import android.widget.TableRow;

public abstract class RadioTableRow<T> extends TableRow implements Checkable {

    protected int index;
    protected boolean checked;
    /**
     * Set while the listener runs, so a setChecked call made from inside the callback updates the
     * state without calling the listener again.
     */
    private boolean dispatching;

    private OnCheckedChangeListener checkedChangeListener;

    public RadioTableRow(Context context) {
        this(context, null);
    }

    public RadioTableRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    protected abstract void initView();

    public abstract void bindItem(int index, T data);

    @Override
    public boolean performClick() {
        // Emulate the usual Android behavior of a RadioButton:
        // a click only checks the row, it never unchecks it.
        toggle();

        final boolean handled = super.performClick();
        if (!handled) {
            // View only makes a sound effect if the onClickListener was
            // called, so we'll need to make one here instead.
            playSoundEffect(SoundEffectConstants.CLICK);
        }

        return handled;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public void setChecked(boolean checked) {
        // The state is stored before the reentrancy check, and the listener fires even when the
        // value does not change.
        this.checked = checked;
        if (dispatching) {
            return;
        }

        dispatching = true;
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, checked);
        }
        dispatching = false;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        // Only an unchecked row changes, becoming checked; a checked row ignores toggle, so the
        // listener is not called for it.
        if (!isChecked()) {
            setChecked(!checked);
        }
    }

    public interface OnCheckedChangeListener {

        void onCheckedChanged(RadioTableRow view, boolean checked);
    }

    public static class KeyValue {

        public final String key;
        public final String value;

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

}
