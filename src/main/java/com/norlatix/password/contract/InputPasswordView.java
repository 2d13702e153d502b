package com.norlatix.password.contract;

import com.norlatix.common.base.PresentedView;

/** The pay-password input page, as its presenter sees it. */
public interface InputPasswordView extends PresentedView {
    /**
     * The presenter chooses the title; the view only shows it.
     */
    void setTitle(String title);
}
