/*
 * Turns an ApiError into an ErrorDialogHandler call with its context-resolved title, its message,
 * and true so the message is kept.
 */
package com.syvonix.lib.applet.modules.store

import android.content.Context
import com.syvonix.lib.applet.rest.model.ApiError

class ApiErrorHandler(private val handler: ErrorDialogHandler, private val context: Context) : Function1<ApiError, Unit> {
    override fun invoke(apiError: ApiError) {
        handler.invoke(
            apiError.getErrorTitle(context),
            apiError.errorMsg,
            true
        )
    }
}
