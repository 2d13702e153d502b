package com.syvonix.lib.applet.page

import android.webkit.MimeTypeMap
import com.syvonix.lib.applet.config.AppConfig
import com.syvonix.lib.applet.display.BitmapUtils
import com.syvonix.lib.applet.interfaces.OnEventListener
import com.syvonix.lib.applet.modules.ext.doAsync
import com.syvonix.lib.applet.rest.model.Package
import org.json.JSONObject
import java.io.File

/** Hands a page's events to the applet's service, and answers the page's requests for local data. */
internal class ServiceEventHandler(
    private val appConfig: AppConfig,
    private val pageCore: PageCore,
    private val listener: OnEventListener
) {

    /** A page event goes to the service's subscribeHandler, from the page's web view. */
    fun notifySubscribeHandler(event: String?, params: String?, viewId: Int) {
        listener.notifyServiceSubscribeHandler(event, params, viewId)
    }

    /** The packages the page needs are there: the service loads their JS. */
    fun notifyLoadPackageJs(packages: List<Package>) {
        listener.notifyServiceLoadPackageJs(packages)
    }

    /**
     * The page asks for a local image ({"path": ...}, a package or "finfile://" path) as a data URL;
     * the answer goes back under the same event with "base64" added (empty when unreadable).
     */
    fun getImageBase64(event: String?, params: String?) {
        val json = try {
            JSONObject(params ?: "")
        } catch (e: Exception) {
            return
        }
        val path = json.optString("path")
        doAsync {
            val file = File(appConfig.getLocalFileAbsolutePath(pageCore.context, path))
            val data = if (file.isFile) {
                val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "image/png"
                "data:$mime;base64," + BitmapUtils.toBase64(file)
            } else {
                ""
            }
            pageCore.post { pageCore.sendToPage(event, json.put("base64", data).toString()) }
        }
    }
}
