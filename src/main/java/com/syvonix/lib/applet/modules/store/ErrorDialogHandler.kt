/*
 * Reports an applet load failure to the app manager, when one is set, under the id held in the
 * shared ref, then opens FinAppletTypeInfoActivity with the error.
 */
package com.syvonix.lib.applet.modules.store

import android.content.Context
import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.model.Error
import kotlin.jvm.internal.Ref

class ErrorDialogHandler(private val appIdRef: Ref.ObjectRef<String>, private val context: Context) : Function3<String, String, Boolean, Unit> {
    override fun invoke(title: String, message: String, isApiError: Boolean) {
        // When isApiError is false only the title survives, so onAppletLoadFail gets an empty
        // message.
        val infoError = if (isApiError) {
            Error(title, message)
        } else {
            Error(title, "")
        }
        FinAppClient.finAppManager?.onAppletLoadFail(
            appIdRef.element,
            infoError.message
        )
        FinAppletTypeInfoActivity.launch(context, infoError)
    }
}
