/*
 * Releases a subscription. It disposes the held Disposable if it is still live, and it unregisters
 * the EventBus helper only when TkBus reports the EventBus library present. Cleared references
 * make repeat calls do nothing further.
 */
package com.jalvirex.framework.support.bus;

import io.reactivex.disposables.Disposable;

public class TkDisposable {
    Disposable mDisposable;
    EventBusHelper mTkEventBus;
     public void disposable()
    {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
            mDisposable=null;
        }

        if (TkBus.hasEventBusLibs) {
             if (mTkEventBus !=null)
             {
                 mTkEventBus.unRegister();
                 mTkEventBus=null;
             }
        }



    }




}
