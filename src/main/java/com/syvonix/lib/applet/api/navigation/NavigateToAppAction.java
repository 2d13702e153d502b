/*
 * Task queued by navigateToAppFromAppletManager and run against the remote server once the
 * listener has one. It asks the server to open appId with the info string. Success is reported
 * with null right after the call returns, and a RemoteException becomes a fail with a fixed
 * message. It returns null only because Function1 needs a result.
 */
package com.syvonix.lib.applet.api.navigation;

import android.os.RemoteException;

import com.syvonix.lib.applet.api.CallbackHandlerKt;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.ipc.IFinAppAidlServer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class NavigateToAppAction extends Lambda<Void> implements Function1<IFinAppAidlServer, Void> {
    final String appId;
    final String info;
    final ICallback callback;
    
    @Nullable
    @Override
    public final Void invoke(@NotNull IFinAppAidlServer remote) {
        try {
            remote.navigateToAppWithInfo(appId, info);
            // This runs on whatever thread invokes the task; it is not posted to the UI thread.
            callback.onSuccess(null);
        } catch (RemoteException e) {
            e.printStackTrace();
            CallbackHandlerKt.fail(callback, "fail to navigate");
        }
        return null;
    }
    
    NavigateToAppAction(String appId, String info, ICallback callback) {
        super(1);
        this.appId = appId;
        this.info = info;
        this.callback = callback;
    }
}
