/*
 * Hosts an applet screen that talks to a service in its own package over AIDL. It binds with an
 * implicit intent and registers the `callback` stub so the service can call back into this
 * activity. Calls made through `invokeAidlServerApi` before the connection is up wait in
 * `toBeInvokedAidlServerApis` and run in `onServiceConnected`. Each remote callback that goes
 * through `runChecked` depends on `checkFinAppProcess`, whose default body ignores its action, so
 * those callbacks do nothing until a subclass overrides it. Transition animation ids are fetched
 * from the service in `onCreate` and used by `moveTaskToBack` and `moveTaskToFront`.
 */
package com.syvonix.lib.applet.main

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import android.webkit.ValueCallback
import androidx.core.app.ActivityOptionsCompat
import com.syvonix.lib.applet.client.FinAppProcessClient
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.interfaces.FinCallback
import com.syvonix.lib.applet.ipc.AidlServerApi
import com.syvonix.lib.applet.ipc.IApiCallback
import com.syvonix.lib.applet.ipc.FinAppProcess
import com.syvonix.lib.applet.ipc.IBitmapCallback
import com.syvonix.lib.applet.ipc.IFinAppAidlServer
import com.syvonix.lib.applet.ipc.IFinAppCallback
import com.syvonix.lib.applet.modules.base.BaseActivity
import com.syvonix.lib.applet.utils.KeyboardUtils

open class FinAppBaseActivity : BaseActivity() {

    companion object {
        private const val TAG = "FinAppBaseActivity"
        const val EXTRA_FIN_APP_INFO = "finAppInfo"
        const val EXTRA_FIN_APP_CONFIG = "finAppConfig"
        const val EXTRA_SESSION_ID = "sessionId"
        const val EXTRA_ERROR = "error"
        const val EXTRA_FIN_APP_EXTENSION_API_WHITE_LIST = "finAppExtensionWhiteList"

        const val MAP_KEY_TO_FRONT_ENTER_ANIM = "toFrontEnterAnim"
        const val MAP_KEY_TO_FRONT_EXIT_ANIM = "toFrontExitAnim"
        const val MAP_KEY_TO_BACK_ENTER_ANIM = "toBackEnterAnim"
        const val MAP_KEY_TO_BACK_EXIT_ANIM = "toBackExitAnim"

        const val ACTION_SERVICE_SUBSCRIBE_CALLBACK_HANDLER = "ACTION_SERVICE_SUBSCRIBE_CALLBACK_HANDLER"
        const val ACTION_SERVICE_SUBSCRIBE_COOKIE_SET = "ACTION_SERVICE_SUBSCRIBE_COOKIE_SET"
        const val ACTION_SERVICE_SUBSCRIBE_COOKIE_REMOVE = "ACTION_SERVICE_SUBSCRIBE_COOKIE_REMOVE"
    }

    /**
     * Set true in `onServiceConnected` and false in `onServiceDisconnected`. It decides whether
     * `invokeAidlServerApi` runs a call now or queues it, and whether `onDestroy` unbinds.
     */
    private var isServiceConnected = false
    /**
     * Assigned only in `onServiceConnected`, so `onDestroy` checks `isInitialized` before touching
     * it.
     */
    private lateinit var appAidlServer: IFinAppAidlServer

    /**
     * Holds calls made while disconnected, in call order. They are replayed once and then cleared
     * on the next connection.
     */
    private var toBeInvokedAidlServerApis = arrayListOf<AidlServerApi>()

    /**
     * Animation resource ids, all 0 until the service answers `getActivityTransitionAnim`. An id
     * of 0 passed to `overridePendingTransition` means no animation for that side.
     */
    private val activityTransitionAnim = mutableMapOf(
        MAP_KEY_TO_FRONT_ENTER_ANIM to 0,
        MAP_KEY_TO_FRONT_EXIT_ANIM to 0,
        MAP_KEY_TO_BACK_ENTER_ANIM to 0,
        MAP_KEY_TO_BACK_EXIT_ANIM to 0
    )

    /**
     * Receives calls from the service. Binder calls arrive off the main thread, so each
     * UI-touching handler posts its work with `runOnUiThread` before calling the matching open
     * hook.
     */
    private val callback: IFinAppCallback = object : IFinAppCallback.Stub() {
        override fun callInAppletProcess(finAppProcess: FinAppProcess, name: String, params: String?, callback: IApiCallback?) {
            runChecked(finAppProcess) {
                this@FinAppBaseActivity.runOnUiThread {
                    val mainProcessCallHandler = FinAppProcessClient.mainProcessCallHandler
                    // With no handler registered, the remote `callback` is never answered.
                    if (mainProcessCallHandler != null) {
                        mainProcessCallHandler.onMainProcessCall(name, params, object : FinCallback<String?> {

                            override fun onSuccess(result: String?) {
                                try {
                                    // Failures while replying to the caller, such as a dead
                                    // remote, are printed and not rethrown, so they cannot crash
                                    // the UI thread.
                                    callback?.onSuccess(result)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            override fun onError(code: Int, error: String?) {
                                try {
                                    callback?.onFailure(code, error)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            // Progress updates are dropped; only success or error reach the
                            // caller.
                            override fun onProgress(progress: Int, text: String?) {
                            }

                        })
                    }
                }
            }
        }

        // Reports this applet process's pid to the service.
        override fun getProcessId(): Int = android.os.Process.myPid()

        override fun webSubscribeCallbackHandler(
            finAppProcess: FinAppProcess,
            event: String?,
            params: String?,
            viewId: Int,
            callback: IApiCallback
        ) {
            runChecked(finAppProcess) {
                this@FinAppBaseActivity.runOnUiThread {
                    // The hook's result is relayed to the remote caller. If the hook never invokes
                    // the `ValueCallback`, the caller gets no reply.
                    this@FinAppBaseActivity.webSubscribeCallbackHandler(event, params, viewId, ValueCallback {
                        try {
                            callback.onSuccess(it)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    })
                }
            }
        }

        override fun serviceSubscribeCallbackHandler(
            finAppProcess: FinAppProcess,
            event: String?,
            params: String?,
            webViewId: Int,
            callback: IApiCallback
        ) {
            runChecked(finAppProcess) {
                this@FinAppBaseActivity.runOnUiThread {
                    this@FinAppBaseActivity.serviceSubscribeCallbackHandler(
                        event,
                        params,
                        webViewId,
                        ValueCallback {
                            try {
                                callback.onSuccess(it)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        })
                }
            }
        }

        override fun capturePicture(finAppProcess: FinAppProcess, callback: IBitmapCallback) {
            runChecked(finAppProcess) {
                this@FinAppBaseActivity.runOnUiThread {
                    try {
                        // With the default `capturePicture`, the caller receives a null bitmap.
                        callback.onResult(this@FinAppBaseActivity.capturePicture())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        override fun getCurrentWebViewURL(finAppProcess: FinAppProcess, callback: IApiCallback) {
            runChecked(finAppProcess) {
                this@FinAppBaseActivity.runOnUiThread {
                    this@FinAppBaseActivity.getCurrentWebViewURL(ValueCallback {
                        try {
                            callback.onSuccess(it)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    })
                }
            }
        }

        override fun onNavigateBackApp(finAppProcess: FinAppProcess, appId: String, result: String) {
            runChecked(finAppProcess) {
                // Unlike the other checked handlers, this is not posted to the UI thread; it runs
                // on whatever thread delivered the call.
                this@FinAppBaseActivity.onNavigateBackApp(appId, result)
            }
        }

        override fun close(finAppProcess: FinAppProcess) {
            runChecked(finAppProcess) {
                // Hides the task instead of finishing the activity, so the applet state stays
                // alive and the back animations apply.
                moveTaskToBack(true)
            }
        }

        // This and `syncApps` bypass `runChecked` and run directly on the calling binder thread.
        override fun ifLoadingMoveTaskToFront(appId: String?): Boolean {
            return this@FinAppBaseActivity.ifLoadingStatusMoveTaskToFront(appId)
        }

        override fun syncApps() {
            this@FinAppBaseActivity.syncApp()
        }
    }

    /**
     * Gate for every checked callback. An override must invoke `action` itself, or the request is
     * silently dropped.
     */
    open fun checkFinAppProcess(finAppProcess: FinAppProcess, action: () -> Unit) {

    }

    /**
     * Default ignores the event and never calls `valueCallback`.
     */
    open fun serviceSubscribeCallbackHandler(
        event: String?,
        params: String?,
        viewId: Int,
        valueCallback: ValueCallback<String?>?
    ) {

    }

    open fun webSubscribeCallbackHandler(
        event: String?,
        params: String?,
        viewId: Int,
        valueCallback: ValueCallback<String?>?
    ) {

    }

    /**
     * 获取当前WebView URL
     */
    open fun getCurrentWebViewURL(valueCallback: ValueCallback<String?>?) {

    }

    /**
     * Returns null unless overridden; the result is sent straight to the remote `IBitmapCallback`.
     */
    open fun capturePicture(): Bitmap? {
        return null
    }

    open fun ifLoadingStatusMoveTaskToFront(appId: String?): Boolean = false

    open fun syncApp() {

    }

    /**
     * Binds to the service answering `<packageName>.action.APP_AIDL_SERVER` in this app.
     * `BIND_AUTO_CREATE` starts it if needed. Called from `onCreate`, from queued invocations and
     * after binder death.
     */
    private fun bindService() {
        Log.d(TAG, "bindService")
        val intent = Intent()
            .setPackage(packageName)
            .setAction("$packageName.action.APP_AIDL_SERVER")
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    private val serviceConnection = object : ServiceConnection {

        override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
            // `asInterface` returns the local object when the service shares this process, and a
            // proxy otherwise.
            appAidlServer = IFinAppAidlServer.Stub.asInterface(iBinder)
            if (iBinder != null) {
                try {
                    // When the remote process dies, the recipient unlinks itself, runs the
                    // `checkBindAppletWithMainProcess` hook and binds again. Calls made in the
                    // meantime queue because of `onServiceDisconnected`.
                    iBinder.linkToDeath(object : android.os.IBinder.DeathRecipient {
                        override fun binderDied() {
                            iBinder.unlinkToDeath(this, 0)
                            FinAppTrace.d(TAG, "binderDied, Binder remote service once again")
                            checkBindAppletWithMainProcess()
                            bindService()
                        }
                    }, 0)
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
            }
            // Must be set before the replay below, so that replayed calls through
            // `invokeAidlServerApi` execute instead of being queued again.
            isServiceConnected = true
            try {
                // Registered before the queue is replayed, so the service can already call back
                // while replayed calls run.
                appAidlServer.registerCallback(callback)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
            Log.d(TAG, "onServiceConnected toBeInvokedAidlServerApi : $toBeInvokedAidlServerApis")
            toBeInvokedAidlServerApis.forEach {
                // Queued `registerListener`/`unregisterListener` entries are skipped here, and the
                // `clear` below discards them.
                when (it.apiName) {
                    //registerListener和unregisterListener不在这里处理重试
                    "registerListener", "unregisterListener" -> {

                    }
                    else -> {
                        invokeAidlServerApi(it.apiName, it.api)
                    }
                }
            }
            // Without this, the same calls would run again on every later reconnection.
            toBeInvokedAidlServerApis.clear()
        }

        // Only flips the flag; the next `invokeAidlServerApi` call then queues and rebinds.
        override fun onServiceDisconnected(componentName: ComponentName?) {
            isServiceConnected = false
            Log.d(TAG, "onServiceDisconnected")
        }

    }

    /**
     * Hook run on binder death just before rebinding; empty by default.
     */
    open fun checkBindAppletWithMainProcess() {

    }

    /**
     * Runs `api` with the server as receiver, or queues it until connected. Exceptions thrown by
     * `api` are logged and swallowed. Example: `invokeAidlServerApi("openRoom") {…}` while
     * connected runs the block, then moves the task to the back; while disconnected, both happen
     * later during replay.
     */
    fun invokeAidlServerApi(apiName: String, api: IFinAppAidlServer.() -> Any?) {
        Log.d(TAG, "invokeAidlServerApi $apiName isServiceConnected : $isServiceConnected")
        if (isServiceConnected) {
            Log.d(TAG, "invokeAidlServerApi $apiName invoked")
            try {
                api(appAidlServer)
            } catch (e: Exception) {
                Log.e(TAG, "invokeAidlServerApi:$apiName", e)
            }
            if (listOf("openRoom").contains(apiName)) {
                moveTaskToBack(true)
            }
        } else {
            // Not connected yet: queue the call and (re)bind; it runs in onServiceConnected
            toBeInvokedAidlServerApis.add(
                AidlServerApi(
                    apiName,
                    api
                )
            )
            bindService()
        }
    }

    /**
     * Hides the soft keyboard first, then applies the stored back enter/exit ids; with both 0, the
     * switch is not animated.
     */
    override fun moveTaskToBack(nonRoot: Boolean): Boolean {
        KeyboardUtils.hideSoftInput(this)
        val ret = super.moveTaskToBack(nonRoot)
        val inAnim =
            activityTransitionAnim[MAP_KEY_TO_BACK_ENTER_ANIM] ?: 0
        val outAnim =
            activityTransitionAnim[MAP_KEY_TO_BACK_EXIT_ANIM] ?: 0
        overridePendingTransition(inAnim, outAnim)
        return ret
    }

    /**
     * Default reaction to returning from another app is simply to bring this task forward.
     */
    open fun onNavigateBackApp(appId: String, result: String?) {
        moveTaskToFront()
    }

    /**
     * Uses the stored front animations. If `ActivityManager` is unavailable, the task is not
     * moved.
     */
    fun moveTaskToFront() {
        FinAppTrace.d(TAG, "onMoveTaskToFront")
        val am = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        am?.moveTaskToFront(
            taskId, ActivityManager.MOVE_TASK_NO_USER_ACTION,
            ActivityOptionsCompat.makeCustomAnimation(
                this,
                activityTransitionAnim[MAP_KEY_TO_FRONT_ENTER_ANIM] ?: 0,
                activityTransitionAnim[MAP_KEY_TO_FRONT_EXIT_ANIM] ?: 0
            ).toBundle()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Exposes this activity to the process-wide client before binding, so other code in the
        // process can reach it.
        FinAppProcessClient.appletProcessActivity = this
        bindService()
        // The connection is asynchronous, so `isServiceConnected` is still false here: the request
        // is queued and applied in `onServiceConnected`. A missing or non-Int entry throws at its
        // cast; entries set before it stay, and the exception is logged.
        invokeAidlServerApi("getActivityTransitionAnim") {
            val result = getActivityTransitionAnim()
            activityTransitionAnim[MAP_KEY_TO_FRONT_ENTER_ANIM] = result[MAP_KEY_TO_FRONT_ENTER_ANIM] as Int
            activityTransitionAnim[MAP_KEY_TO_FRONT_EXIT_ANIM] = result[MAP_KEY_TO_FRONT_EXIT_ANIM] as Int
            activityTransitionAnim[MAP_KEY_TO_BACK_ENTER_ANIM] = result[MAP_KEY_TO_BACK_ENTER_ANIM] as Int
            activityTransitionAnim[MAP_KEY_TO_BACK_EXIT_ANIM] = result[MAP_KEY_TO_BACK_EXIT_ANIM] as Int
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent is ignored; otherwise `getIntent()` returns the newest launch intent from
        // then on.
        intent ?: return
        setIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only when the server was assigned and its binder is still alive, since a
        // dead binder would just throw.
        if (::appAidlServer.isInitialized && appAidlServer.asBinder().isBinderAlive) {
            try {
                appAidlServer.unregisterCallback(callback)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        if (isServiceConnected) {
            unbindService(serviceConnection)
        }
    }

    override fun setRequestedOrientation(requestedOrientation: Int) {
        // On Android 8.0 (API 26), an orientation request from a translucent or floating activity
        // throws, so there the request is skipped. On other versions, any failure is printed.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            FinAppTrace.d(TAG, "avoid calling setRequestedOrientation when Oreo.")
        } else {
            try {
                super.setRequestedOrientation(requestedOrientation)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Uses reflection to reset the framework's cached `mActivityInfo.screenOrientation` to
     * unspecified. Returns true only if the field could be read and written.
     */
    private fun fixOrientation(): Boolean {
        try {
            val field = Activity::class.java.getDeclaredField("mActivityInfo")
            field.isAccessible = true
            val o = field.get(this) as ActivityInfo
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            field.isAccessible = false
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Reads the internal `Window` styleable array and calls the hidden static
     * `ActivityInfo.isTranslucentOrFloating` via reflection. Any reflection failure yields false,
     * so the orientation request then goes through.
     */
    private fun isTranslucentOrFloating(): Boolean {
        var isTranslucentOrFloating = false
        try {
            val styleableRes = Class.forName("com.android.internal.R\$styleable").getField("Window").get(null) as IntArray
            val ta = obtainStyledAttributes(styleableRes)
            val m = ActivityInfo::class.java.getMethod("isTranslucentOrFloating", android.content.res.TypedArray::class.java)
            m.isAccessible = true
            isTranslucentOrFloating = m.invoke(null, ta) as Boolean
            m.isAccessible = false
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return isTranslucentOrFloating
    }

    /**
     * Calls `super.moveTaskToBack` directly, skipping this class's keyboard hiding and back
     * animation. It then recreates the activity and brings the task forward with the front
     * animations.
     */
    fun smoothRecreate() {
        super.moveTaskToBack(true)
        recreate()
        moveTaskToFront()
    }

    /**
     * Single entry point that routes each remote callback through the `checkFinAppProcess` gate.
     */
    private fun runChecked(finAppProcess: FinAppProcess, action: () -> Unit) {
        checkFinAppProcess(finAppProcess, action)
    }
}
