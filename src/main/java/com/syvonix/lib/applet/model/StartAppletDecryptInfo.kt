package com.syvonix.lib.applet.model

import com.syvonix.lib.applet.client.FinAppInfo

/** A start read from a QR code or the applet manager: which applet, which code and how it starts. */
data class StartAppletDecryptInfo(
    val appId: String? = null,
    val codeId: String? = null,
    val sequence: Int? = null,
    val type: String? = null,
    val startParams: FinAppInfo.StartParams? = null,
    val mopQrCodeSign: String? = null,
    val isFromManager: Boolean = false
)
