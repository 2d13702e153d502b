/*
 * Static entry point that forwards callback setup, outgoing JSON and teardown to IHelpManager's
 * shared instance. initCallBack initializes that instance with the context before it registers the
 * listener.
 */
package com.example.zxjt108.engine;

import android.content.Context;

import com.example.zxjt108.ui.activity.urlInterface.ISendToH5Listener;
import com.example.zxjt108.util.IHelpManager;

public class SDK {
    /**
     * 初始化监听
     */
    public static void initCallBack(Context context ,ISendToH5Listener listener) {
        IHelpManager.getInstance().init(context).setListener(listener);
    }

    /**
     * 发送数据
     */
    public static void setData(String json) {
        IHelpManager.getInstance().setData(json);
    }

    /**
     * 销毁监听
     */
    public static void destoryCallBack() {
        IHelpManager.getInstance().destory();
    }
}
