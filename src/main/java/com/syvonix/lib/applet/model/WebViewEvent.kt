package com.syvonix.lib.applet.model

/** An event of a page web view held back for later: its name, its params and the view's id. */
class WebViewEvent(val name: String?, val params: String?, val viewId: Int)
