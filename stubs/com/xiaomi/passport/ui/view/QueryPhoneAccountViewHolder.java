package com.xiaomi.passport.ui.view;

import android.view.View;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class QueryPhoneAccountViewHolder {
    public interface OnActionClickListener {
        void onSkipClicked(View view);
    }

    private View root;
    private OnActionClickListener listener;

    public QueryPhoneAccountViewHolder(View root) {
        this.root = root;
        if (root != null) {
            root.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSkipClicked(v);
                }
            });
        }
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.listener = listener;
    }

    public void setVisible(boolean visible) {
        if (root != null) {
            root.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void release() {
        listener = null;
    }
}
