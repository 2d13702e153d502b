/*
 * Exposes one eagerly created instance that wraps a card-reading object. init stores the context,
 * builds a new EIDReadCardJNI from the handler, key, port and packet settings, and returns the
 * shared instance; readCard hands an NFC Tag to that object; release drops both references. init
 * must run before readCard, and again after release.
 */
package com.veltefen.idocr.reader;

import android.content.Context;
import android.nfc.Tag;
import android.os.Handler;

import com.veltefen.idocr.sdk.VelteFenSE;
import com.veltefen.jni.EIDReadCardJNI;

/**
 * 用于读取身份证NFC，持有单一实例以便于上层调用
 */
public final class EidReader implements VelteFenSE {

    private static EidReader instance = new EidReader();
    private static Context appContext;
    private EIDReadCardJNI cardReader;

    public static VelteFenSE init(Handler handler, Context ctx, String key, String handlename,int port, int maxpacketSize, int gateMsgFmt) throws Exception{
        appContext = ctx;
        // Each call replaces the reader held by the shared instance, so the latest settings win.
        instance.cardReader = new EIDReadCardJNI(ctx, handler, handlename, port,key, maxpacketSize, gateMsgFmt);
        return instance;
    }

    @Override
    public final void readCard(Tag tag){
        // Throws NullPointerException if init was never called or release ran since.
        cardReader.a(tag);
    }

    @Override
    public final void release(){
        try{
            if (appContext != null){
                appContext = null;
            }
            if (cardReader != null){
                cardReader = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
