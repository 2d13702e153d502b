/*
 * Makes the RadioTableRow children of a table act as one single-choice group. The hierarchy
 * listener gives every row added to this layout a generated id. addView(View) also attaches the
 * shared row listener. When a row reports a check change, the listener unchecks the previously
 * checked row by that id, records the new row's id, and reports tableRow.getIndex() to the
 * OnCheckedListener. A listener registered after a row is already checked gets the current index
 * at once.
 */
package com.norlatix.transfer.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;

import com.norlatix.wallet.ui.item.RadioTableRow;

public class RadioSpinnerTableLayout extends TableLayout {
    private OnCheckedListener listener;

    // guards against re-entry while the previously checked row is being unchecked
    private boolean checking = false;
    /**
     * Stays View.NO_ID until the first row reports a change; setRowChecked uses it to find the
     * previous row.
     */
    private int checkedRowId = View.NO_ID;
    /**
     * Holds RadioTableRow.getIndex() of the last reported row, not a count of children.
     */
    private int checkedIndex = -1;

    public RadioSpinnerTableLayout(Context context) {
        this(context, null);
    }

    public RadioSpinnerTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupHierarchyListener();
    }

    private void setupHierarchyListener() {
        // Must be installed from the constructors so every later child gets an id before any check
        // needs to find it.
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    public boolean hasVisibleRow() {
        for(int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            if (child instanceof RadioTableRow && child.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    public void setRowsVisible(boolean visible) {
        for(int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            if (child instanceof RadioTableRow) {
                child.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void setCheckedIndex(int checkedIndex) {
        this.checkedIndex = checkedIndex;
        if (listener != null) {
            listener.onCheckedChanged(this, checkedIndex);
        }
    }

    @Override
    public void addView(View child) {
        // Only this overload attaches rowCheckListener; rows added through other addView overloads
        // get an id but report nothing.
        super.addView(child);
        if (child instanceof RadioTableRow) {
            ((RadioTableRow) child).setOnCheckedChangeListener(rowCheckListener);
        }
    }

    /**
     * 设置默认选中 {@link RadioTableRow}
     * @param index 相同父容器的索引，从 0 开始，非 {@link RadioTableRow} 不计入
     */
    public void setDefaultChecked(int index) {
        // Non-row children are skipped and do not use up the index. With children [header, rowA,
        // rowB] and index 1, the header is skipped, rowA lowers index to 0, and rowB is checked.
        // An index past the last row checks nothing.
        for(int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            if (child instanceof RadioTableRow) {
                if (index == 0) {
                    ((RadioTableRow) child).setChecked(true);
                    break;
                }
                index--;
            }
        }
    }

    /**
     * {@link android.widget.RadioGroup.OnCheckedChangeListener}
     */
    public void setOnCheckedChangeListener(OnCheckedListener listener) {
        this.listener = listener;
        // Replays the existing selection so a late listener still learns which row is checked.
        if (checkedRowId != View.NO_ID && listener != null) {
            listener.onCheckedChanged(this, checkedIndex);
        }
    }

    public interface OnCheckedListener {
        void onCheckedChanged(RadioSpinnerTableLayout spinnerTableLayout, int index);
    }

    private RadioTableRow.OnCheckedChangeListener rowCheckListener = new RadioTableRow.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioTableRow tableRow, boolean checked) {
            // If unchecking the previous row calls back into this listener, the nested call
            // returns here. Otherwise it would record the old row as checked and report its index.
            if (checking) {
                return;
            }

            checking = true;
            if (checkedRowId != -1) {
                setRowChecked(checkedRowId, false);
            }
            checking = false;

            // Id and index are updated only after the old row is cleared, so the next change finds
            // this row as the one to uncheck.
            checkedRowId = tableRow.getId();
            setCheckedIndex(tableRow.getIndex());
        }
    };

    private OnHierarchyChangeListener hierarchyListener = new OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            // Ids are assigned only to direct children, and any id a row already had is replaced.
            if (parent == RadioSpinnerTableLayout.this) {
                if (child instanceof RadioTableRow) {
                    child.setId(View.generateViewId());
                }
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    };

    private void setRowChecked(int id, boolean checked) {
        // Finds the row among this layout's descendants by its generated id; a row no longer
        // attached is silently skipped.
        View checkedView = findViewById(id);
        if (checkedView != null && checkedView instanceof RadioTableRow) {
            ((RadioTableRow) checkedView).setChecked(checked);
        }
    }
}
