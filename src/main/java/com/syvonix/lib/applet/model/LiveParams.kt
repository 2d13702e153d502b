package com.syvonix.lib.applet.model

/** The attributes a page gives its live-pusher component: the push url and how it starts. */
class LivePusherParams(
    val url: String? = null,
    val mode: String? = null,
    val autopush: Boolean = false,
    val muted: Boolean = false
)

/** The attributes a page gives its live-player component: the stream and how it plays. */
class LivePlayerParams(
    val src: String? = null,
    val mode: String? = null,
    val autoplay: Boolean = false,
    val muted: Boolean = false
)
