package com.norlatix.common.base;

/**
 * The presenter base under the name the payment presenters of the counter use.
 */
public abstract class BasePresenter<V extends PresentedView> extends BasePresenter2<V> {
    /**
     * Passes the view interface on, so the do-nothing detached view implements it too.
     */
    protected BasePresenter(Class<V> viewClass) {
        super(viewClass);
    }
}
