package com.xiaomi.passport.ui.view;

import android.view.View;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class FooterProtocalHolder {
    private final View agreeView;

    public FooterProtocalHolder(View agreeView) {
        this.agreeView = agreeView;
    }

    /** The footer's view, placed in the page's protocol container. */
    public View getView() {
        return agreeView;
    }

    public void setAgreeTvVisible(boolean visible) {
        if (agreeView != null) {
            agreeView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
