package com.norlatix.password.contract;

import com.norlatix.common.base.Presenter;

/** What the pay-password input page asks its presenter. */
public interface InputPasswordPresenterContract extends Presenter {
    /** True when a pay password is already set, so the page checks it instead of setting one. */
    boolean isPassSet();

    boolean isFinishOnStop();
}
