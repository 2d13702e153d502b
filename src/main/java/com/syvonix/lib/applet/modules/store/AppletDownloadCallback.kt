package com.syvonix.lib.applet.modules.store

import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.interfaces.FinCallback
import java.io.File

/** The update check's download of a whole package: a downloaded file updates the applet. */
internal class AppletDownloadCallback(private val appId: String?, private val action: AppletUpdateAction) : FinCallback<File> {

    override fun onSuccess(result: File?) {
        // A null file still updates the applet and leaves its path null.
        action.updateApplet(result)
    }

    override fun onError(code: Int, error: String?) {
        // Only logged: the stored applet stays as it was.
        FinAppTrace.e("FinStoreImpl", "intervalCheckForUpdates download failed $appId: $code $error")
    }

    override fun onProgress(progress: Int, info: String?) {
    }
}
