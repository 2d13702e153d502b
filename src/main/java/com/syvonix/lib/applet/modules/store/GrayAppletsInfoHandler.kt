package com.syvonix.lib.applet.modules.store

import com.syvonix.lib.applet.rest.model.GrayAppletVersionBatchResp

/** Hands each applet of the update check's answer to the store's per-applet update check. */
internal class GrayAppletsInfoHandler(private val store: AppletStoreImpl, private val apiServer: String) {

    fun handleAppletsInfo(resp: GrayAppletVersionBatchResp) {
        resp.appList.orEmpty().forEach {
            val applet = it.toFinApplet(store.storeManager.appletStore, "release", apiServer, null)
            store.intervalCheckForUpdate(applet, resp.frameworkInfo)
        }
    }
}
