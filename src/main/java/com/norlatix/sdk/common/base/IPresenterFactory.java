/*
 * Creates IPresenter instances on demand through a single factory method.
 */
package com.norlatix.sdk.common.base;

public interface IPresenterFactory {

    IPresenter onCreatePresenter();
}
