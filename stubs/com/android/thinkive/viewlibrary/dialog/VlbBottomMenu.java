/* Stand-in for the securities framework's view library (com.android.thinkive.viewlibrary, not served by
 * Maven Central): a dialog fragment that lists the menus as buttons; a click closes it and hands the
 * menu to the listener. */
package com.android.thinkive.viewlibrary.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class VlbBottomMenu extends DialogFragment {
    public interface OnMenuClickListener {
        void onClick(View view, VlbMenuBean menuBean);
    }

    private final List<VlbMenuBean> menus = new ArrayList<>();
    private OnMenuClickListener listener;

    public static VlbBottomMenu with() {
        return new VlbBottomMenu();
    }

    public VlbBottomMenu setMenus(List<VlbMenuBean> menus) {
        this.menus.clear();
        this.menus.addAll(menus);
        return this;
    }

    public VlbBottomMenu setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(FragmentManager manager) {
        show(manager, "VlbBottomMenu");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (final VlbMenuBean menu : menus) {
            Button button = new Button(inflater.getContext());
            button.setText(menu.getTitle());
            button.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onClick(v, menu);
                }
            });
            list.addView(button);
        }
        return list;
    }
}
