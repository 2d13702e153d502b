/*
 * Process-wide observable that passes a code, a Context and a text message to every registered
 * PushMessageCall, using the observer list and register methods inherited from
 * android.database.Observable.
 */
package com.android.jalvirex.framework.push.utils.manger;

import android.content.Context;
import android.database.Observable;

import java.util.ArrayList;

public class PushMessageManger extends Observable<PushMessageManger.PushMessageCall> {

    private PushMessageManger(){

    }

    /**
     * 描述：获取单例
     * @return 单例对象
     */
    public static PushMessageManger getInstance(){
        return PUSH_MESSAGE_MANGER;
    }

    private static final PushMessageManger PUSH_MESSAGE_MANGER = new PushMessageManger();

    /**
     * 描述：发送消息消息给所有观察者
     * @param code 消息代码
     * @param context 上下文环境
     * @param message 消息内容
     */
    public void sendMessage(int code,Context context,String message){
        synchronized (mObservers){
            // Iterates a copy while holding the list lock, so an observer that registers or
            // unregisters inside its callback does not break the loop.
            for (PushMessageCall mObserver : new ArrayList<PushMessageCall>(mObservers)) {
                mObserver.receiveMessage(code,context,message);
            }
        }
    }

    public interface PushMessageCall{
        void receiveMessage(int code,Context context,String message);
    }
}
