/*
 * Presenter contract: attach a view of type V, later detach it.
 */
package com.jalvirex.android.rxandmvplib.mvp;

public interface IPresenter<V extends IMvpView>{
    /**
     * 绑定view
     * @param view
     */
    void attachView(V view);

    /**
     * 解除view绑定
     */
    void detachView();
}
