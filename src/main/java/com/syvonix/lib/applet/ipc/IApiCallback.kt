package com.syvonix.lib.applet.ipc

/** The applet activity's name for ApiCallback. */
typealias IApiCallback = ApiCallback
