/*
 * Android bound service that builds its sign engine on the first bind and returns the binder of
 * that same engine to every later bind.
 */
package cn.telvotec.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 提供eID服务到外部
 * 外部有需求的时候主动绑定该服务
 */
public class IeIDServiceEngine extends Service {

    private SignEngine signEngine;

    @Override
    public IBinder onBind(Intent intent) {
        if (signEngine == null) {
            signEngine = new SignEngineImpl(this);
        }
        return signEngine.asBinder();
    }
}
