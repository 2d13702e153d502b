package com.syvonix.lib.applet.modules.store

import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.db.entity.FinApplet
import com.syvonix.lib.applet.interfaces.FinCallback
import com.syvonix.lib.applet.rest.model.Package
import java.io.File

/** The update check's download of one subpackage of an applet. */
internal class SubpackageDownloadCallback(
    private val pack: Package,
    private val store: AppletStoreImpl,
    private val applet: FinApplet,
    private val appId: String?
) : FinCallback<File> {

    override fun onSuccess(result: File?) {
        FinAppTrace.d("FinStoreImpl", "intervalCheckForUpdates subpackage ${pack.name} of $appId: $result")
    }

    override fun onError(code: Int, error: String?) {
        FinAppTrace.e("FinStoreImpl", "intervalCheckForUpdates subpackage ${pack.name} of $appId failed: $code $error")
    }

    override fun onProgress(progress: Int, info: String?) {
    }
}
