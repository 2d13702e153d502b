/* Stand-in for the securities framework's view library (com.android.thinkive.viewlibrary, not served by
 * Maven Central): a popup of up to three linked pickers (a column's choice picks the lists of the next
 * one) and an OK button that hands the three indexes to the listener. */
package com.android.thinkive.viewlibrary.wheelview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

public class OptionsPopupWindow extends PopupWindow {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int option1, int option2, int option3);
    }

    private final NumberPicker[] pickers = new NumberPicker[3];
    private final LinearLayout columns;
    private ArrayList<String> items1;
    private ArrayList<ArrayList<String>> items2;
    private ArrayList<ArrayList<ArrayList<String>>> items3;
    private OnOptionsSelectListener listener;

    public OptionsPopupWindow(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        columns = new LinearLayout(context);
        root.addView(columns);
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onOptionsSelect(value(0), value(1), value(2));
            }
        });
        root.addView(ok);
        for (int i = 0; i < 3; i++) {
            pickers[i] = new NumberPicker(context);
        }
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
    }

    public void setPicker(ArrayList<String> options1, ArrayList<ArrayList<String>> options2,
                          ArrayList<ArrayList<ArrayList<String>>> options3, boolean linkage) {
        items1 = options1;
        items2 = options2;
        items3 = options3;
        columns.removeAllViews();
        int count = options3 != null ? 3 : options2 != null ? 2 : 1;
        for (int i = 0; i < count; i++) {
            columns.addView(pickers[i]);
        }
        fill(pickers[0], options1);
        pickers[0].setOnValueChangedListener((p, o, n) -> refresh(1));
        pickers[1].setOnValueChangedListener((p, o, n) -> refresh(2));
        refresh(1);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    private void refresh(int from) {
        if (from <= 1 && items2 != null && value(0) < items2.size()) {
            fill(pickers[1], items2.get(value(0)));
        }
        if (items3 != null && value(0) < items3.size() && value(1) < items3.get(value(0)).size()) {
            fill(pickers[2], items3.get(value(0)).get(value(1)));
        }
    }

    private int value(int column) {
        return pickers[column].getValue();
    }

    private static void fill(NumberPicker picker, List<String> items) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(0, items.size() - 1));
        picker.setValue(0);
        if (!items.isEmpty()) {
            picker.setDisplayedValues(items.toArray(new String[0]));
        }
    }
}
