/*
 * Creates a presenter on demand; a null result means no presenter.
 */
package com.norlatix.common.base;

public interface PresenterFactory {
    Presenter onCreatePresenter();
}
