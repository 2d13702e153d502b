/*
 * Process-wide singleton that forwards JSON strings to a single registered ISendToH5Listener.
 * setData does nothing until a listener is set. Every setter returns the static instance so calls
 * can be chained.
 */
package com.example.zxjt108.util;

import android.content.Context;

import com.example.zxjt108.ui.activity.urlInterface.ISendToH5Listener;

public class IHelpManager {
    private static volatile IHelpManager instance;

    private Context mContext;

    private ISendToH5Listener listener;

    /**
     * Double-checked locking: the volatile field makes the fully built object visible to other
     * threads once assigned.
     */
    public static IHelpManager getInstance() {
        if (instance == null) {
            synchronized (IHelpManager.class) {
                if (instance == null) {
                    instance = new IHelpManager();
                }
            }
        }
        return instance;
    }

    public void destory() {
        // Clears only the static reference. The next getInstance builds a fresh object with no
        // context or listener.
        instance = null;
    }

    public IHelpManager init(Context context) {
        mContext = context;
        return instance;
    }

    public IHelpManager setData(String jsonString) {
        if(listener != null){
            // Calls the listener synchronously on the caller's thread.
            listener.returnDate(jsonString);
        }
        return instance;
    }

    public IHelpManager setListener(ISendToH5Listener sendToH5Listener){
        this.listener = sendToH5Listener;
        return instance;
    }
}
