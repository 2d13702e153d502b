package com.syvonix.lib.applet.client

import android.content.Context
import com.syvonix.lib.applet.db.entity.FinApplet
import com.syvonix.lib.applet.db.filestore.StoreManager
import com.syvonix.lib.applet.modules.store.AppletStore

/**
 * The host's calls on the engine's applets. Each registered store answers for one API server; a
 * start names its server and goes to that store, which runs the start checks.
 */
class AppletApiManager {

    /**
     * Keyed by apiServer, so registering a second store for the same server replaces the first.
     */
    private val stores = LinkedHashMap<String, AppletStore>()

    fun register(store: AppletStore) {
        synchronized(stores) { stores[store.finStoreConfig.apiServer] = store }
    }

    fun getAppletStore(apiServer: String?): AppletStore? = synchronized(stores) { stores[apiServer] }

    /**
     * Starts the latest release of an applet. Returns false, and starts nothing, when no store
     * was registered for apiServer.
     */
    fun startApplet(
        context: Context,
        apiServer: String?,
        appId: String,
        sequence: Int?,
        startParams: FinAppInfo.StartParams?,
        fromAppId: String?
    ): Boolean {
        val store = getAppletStore(apiServer)
        if (store == null) {
            FinAppTrace.e(TAG, "startApplet: no store for api server $apiServer")
            return false
        }
        // True only means a store took the start; that store's start checks may still refuse it.
        store.startApp(context, appId, "release", sequence, startParams, fromAppId, null, false)
        return true
    }

    /**
     * The release applets used on this device, most recently used first (from the used-applet
     * record, with what the applet store keeps of each).
     */
    fun getUsedApplets(): List<FinApplet> {
        // Before FinAppClient.init there is no application, and so no used applets.
        val application = FinAppClient.application ?: return emptyList()
        val storeManager = StoreManager.getInstance(application)
        return storeManager.usedAppletStore.load().orEmpty()
            .sortedByDescending { it.timeLastUsed }
            .mapNotNull { storeManager.appletStore.getAppletById(it.id) }
    }

    companion object {
        private const val TAG = "AppletApiManager"
    }
}
