@file:JvmName("ApiResponseKt")

package com.syvonix.lib.applet.rest.model

import com.syvonix.lib.applet.modules.common.gSon

/** The server's error answer in an error body, or null when the body is no such JSON. */
fun String?.getResponseError(): ApiResponse<Any>? {
    if (this.isNullOrBlank()) {
        return null
    }
    return try {
        // With the raw class, data comes back as Gson's generic maps and lists, not as T. JSON
        // that lacks these keys still parses, with all fields null.
        gSon.fromJson<ApiResponse<Any>>(this, ApiResponse::class.java)
    } catch (e: Exception) {
        null
    }
}
