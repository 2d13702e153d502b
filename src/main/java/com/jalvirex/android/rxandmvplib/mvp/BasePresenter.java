/*
 * Holds the attached view and a CompositeDisposable that lives only while attached: attachView
 * sets both, detachView clears the view and disposes the container. Subclasses call
 * checkViewAttached before using the view.
 */
package com.jalvirex.android.rxandmvplib.mvp;

import io.reactivex.disposables.CompositeDisposable;

public class BasePresenter<T extends IMvpView> implements IPresenter<T>{
    private T mMvpView;
    /**
     * Recreated on each attachView and set to null by detachView, so it is usable only while a
     * view is attached.
     */
    public CompositeDisposable mCompositeDisposable;

    @Override
    public void attachView(T mvpView) {
        mMvpView = mvpView;
        mCompositeDisposable = new CompositeDisposable();
    }

    public void checkViewAttached() {
        if (!isViewAttached()) throw new MvpViewNotAttachedException();
    }

    @Override
    public void detachView() {
        mMvpView = null;
        mCompositeDisposable.dispose();
        mCompositeDisposable = null;
    }

    public T getMvpView() {
        return mMvpView;
    }

    public boolean isViewAttached() {
        return mMvpView != null;
    }

    public static class MvpViewNotAttachedException extends RuntimeException {
        public MvpViewNotAttachedException() {
            super("Please call Presenter.attachView(MvpView) before"
                    + " requesting data to the Presenter");
        }
    }
}
