package com.syvonix.lib.applet.ipc

/** A call on the main process's server, queued by name until the applet activity is bound. */
data class AidlServerApi(val apiName: String, val api: IFinAppAidlServer.() -> Any?)
