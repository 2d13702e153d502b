package com.syvonix.lib.applet.ipc

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteCallbackList
import android.os.RemoteException
import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.main.FinAppBaseActivity
import com.syvonix.lib.applet.model.StartAppletDecryptInfo
import com.syvonix.lib.applet.modules.common.eventRecorder
import com.syvonix.lib.applet.modules.common.gSon
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * The main process's side of the engine's IPC: the service applet screens bind to with the action
 * "<package>.action.APP_AIDL_SERVER". It keeps their callbacks and the processes they report,
 * answers this process's session (that the launcher gives each start), opens the applets they ask
 * for through the host's stores, hands a call for another applet to that applet's screen, and keeps
 * their report events with this process's recorder.
 */
class FinAppAidlServer : Service() {

    companion object {
        /** This main process's session; a screen started in an older one is stale. */
        @JvmStatic
        val sessionId: String = UUID.randomUUID().toString()
    }

    private val callbacks = RemoteCallbackList<IFinAppCallback>()
    private val processes = ConcurrentHashMap<String, FinAppProcess>()
    private val mainHandler = Handler(Looper.getMainLooper())

    private val binder = object : IFinAppAidlServer.Stub() {

        override fun registerCallback(callback: IFinAppCallback) {
            callbacks.register(callback)
        }

        override fun unregisterCallback(callback: IFinAppCallback) {
            callbacks.unregister(callback)
        }

        /** The host sets no transition animations: each is none (0). */
        override fun getActivityTransitionAnim(): Map<String, Int> = mapOf(
            FinAppBaseActivity.MAP_KEY_TO_FRONT_ENTER_ANIM to 0,
            FinAppBaseActivity.MAP_KEY_TO_FRONT_EXIT_ANIM to 0,
            FinAppBaseActivity.MAP_KEY_TO_BACK_ENTER_ANIM to 0,
            FinAppBaseActivity.MAP_KEY_TO_BACK_EXIT_ANIM to 0
        )

        override fun navigateToApp(appId: String, startParams: String?, fromAppId: String?, callback: ApiCallback?) {
            navigateToApp(defaultApiServer(), appId, startParams, fromAppId, callback)
        }

        override fun navigateToApp(apiServer: String?, appId: String, startParams: String?, fromAppId: String?, callback: ApiCallback?) {
            val params = gSon.fromJson(startParams, FinAppInfo.StartParams::class.java)
            mainHandler.post {
                try {
                    if (FinAppClient.getAppletApiManager().startApplet(this@FinAppAidlServer, apiServer, appId, null, params, fromAppId)) {
                        callback?.onSuccess(null)
                    } else {
                        callback?.onFailure(-1, "no store for api server $apiServer")
                    }
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
            }
        }

        override fun navigateBackApp(appId: String, extraData: String?, fromAppId: String?) {
            val opener = fromAppId?.let { processes[it] } ?: return
            broadcast { it.onNavigateBackApp(opener, appId, extraData) }
        }

        override fun navigateToAppWithInfo(appId: String, info: String?) {
            val startInfo = gSon.fromJson(info, StartAppletDecryptInfo::class.java) ?: return
            mainHandler.post {
                FinAppClient.getAppletApiManager().getAppletStore(defaultApiServer())
                    ?.startApp(this@FinAppAidlServer, startInfo, null)
            }
        }

        override fun finishRunningApplet(appId: String) {
            val process = processes[appId] ?: return
            broadcast { it.close(process) }
        }

        override fun registerAppletProcess(process: FinAppProcess) {
            processes[process.appId] = process
        }

        override fun getSessionId(): String = FinAppAidlServer.sessionId

        override fun onStaleAppletStart(appId: String) {
            processes.remove(appId)
        }

        override fun onAppletProcessKill(appId: String) {
            processes.remove(appId)
        }

        override fun restartApplet(finAppInfo: String) {
            val info = gSon.fromJson(finAppInfo, FinAppInfo::class.java) ?: return
            mainHandler.post { AppletProcessLauncher.launchTrialAppDirectly(this@FinAppAidlServer, info) }
        }

        override fun onAppFailure(appId: String?, message: String?) {
            FinAppClient.finAppManager?.onAppletLoadFail(appId, message)
        }

        override fun recordAppletStartEvent(appletId: String, appletVersion: String, appletSequence: Int, isGrayVersion: Boolean,
                frameworkVersion: String, organId: String, apiUrl: String, launchDuration: Long, desc: String, timestamp: Long, startType: String, path: String) =
            eventRecorder.recordAppletStartEvent(appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl, launchDuration, desc, timestamp, startType, path)

        override fun recordPageShowEvent(appletId: String, appletVersion: String, appletSequence: Int, isGrayVersion: Boolean,
                frameworkVersion: String, organId: String, apiUrl: String, pageId: String, pagePath: String, timestamp: Long) =
            eventRecorder.recordPageShowEvent(appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl, pageId, pagePath, timestamp)

        override fun recordPageHideEvent(appletId: String, appletVersion: String, appletSequence: Int, isGrayVersion: Boolean,
                frameworkVersion: String, organId: String, apiUrl: String, pageId: String, pagePath: String, timestamp: Long) =
            eventRecorder.recordPageHideEvent(appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl, pageId, pagePath, timestamp)

        override fun recordAppletStartFailEvent(appletId: String, appletVersion: String, appletSequence: Int, isGrayVersion: Boolean,
                frameworkVersion: String, organId: String, apiUrl: String, desc: String, timestamp: Long) =
            eventRecorder.recordAppletStartFailEvent(appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl, desc, timestamp)

        override fun recordSandboxCrashEvent(appletId: String, appletVersion: String, appletSequence: Int, isGrayVersion: Boolean,
                frameworkVersion: String, organId: String, apiUrl: String, desc: String, timestamp: Long) =
            eventRecorder.recordSandboxCrashEvent(appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl, desc, timestamp)

        override fun recordAppletCloseEvent(appletId: String, appletVersion: String, appletSequence: Int, isGrayVersion: Boolean,
                frameworkVersion: String, organId: String, apiUrl: String, timestamp: Long, openTime: Long, closeTime: Long, path: String) =
            eventRecorder.recordAppletCloseEvent(appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl, timestamp, openTime, closeTime, path)

        override fun recordAccessExceptionEvent(appletId: String, appletVersion: String, appletSequence: Int, isGrayVersion: Boolean,
                frameworkVersion: String, organId: String, apiUrl: String, url: String, desc: String, timestamp: Long) =
            eventRecorder.recordAccessExceptionEvent(appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl, url, desc, timestamp)

        override fun recordApmMonitorEvent(appletId: String, appletVersion: String, appletSequence: Int, isGrayVersion: Boolean,
                frameworkVersion: String, organId: String, apiUrl: String, eventType: String, eventName: String, timestamp: Long, payload: String) =
            eventRecorder.recordApmMonitorEvent(appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl, eventType, eventName, timestamp, payload)
    }

    override fun onBind(intent: Intent?): IBinder = binder

    /** The store a start names no server of: the first of the host's config. */
    private fun defaultApiServer(): String? = FinAppClient.finAppConfig?.finStoreConfigs?.firstOrNull()?.apiServer

    /** Makes the call on each applet screen's callback; a screen only acts on one for its own process. */
    private fun broadcast(call: (IFinAppCallback) -> Unit) {
        synchronized(callbacks) {
            val count = callbacks.beginBroadcast()
            try {
                for (i in 0 until count) {
                    try {
                        call(callbacks.getBroadcastItem(i))
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }
            } finally {
                callbacks.finishBroadcast()
            }
        }
    }
}
