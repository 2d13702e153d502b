package com.syvonix.lib.applet.api

import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.modules.domain.DomainCheckResult
import org.json.JSONObject

/**
 * The result shapes of the JS APIs: {"errMsg":"event:ok"} on success and
 * {"errMsg":"event:fail reason"} on failure, and the usual failures answered through a callback.
 */
fun apiOk(event: String): JSONObject = JSONObject().put("errMsg", "$event:ok")

@JvmOverloads
fun apiFail(event: String, reason: String? = null): JSONObject =
    JSONObject().put("errMsg", if (reason.isNullOrEmpty()) "$event:fail" else "$event:fail $reason")

fun apiOkString(event: String): String = apiOk(event).toString()

@JvmOverloads
fun apiFailString(event: String, reason: String? = null): String = apiFail(event, reason).toString()

fun fail(callback: ICallback, reason: String) {
    // Unlike the helpers below, the reason becomes the whole errMsg, with no "event:fail" prefix.
    callback.onFail(JSONObject().put("errMsg", reason))
}

fun authDeny(callback: ICallback, event: String) {
    callback.onFail(apiFail(event, "auth deny"))
}

fun disableAuthorized(callback: ICallback, event: String) {
    callback.onFail(apiFail(event, "disable authorized"))
}

fun invalidScope(callback: ICallback, event: String) {
    callback.onFail(apiFail(event, "invalid scope"))
}

fun unauthorized(callback: ICallback, event: String, permissions: Array<String>) {
    // For example, permissions ["p1","p2"] give "event:fail unauthorized p1,p2".
    callback.onFail(apiFail(event, "unauthorized " + permissions.joinToString(",")))
}

/** A URL the applet's domain lists refuse: blacklisted, or in none of the lists of its kind. */
fun illegalDomain(callback: ICallback, event: String, checkResult: DomainCheckResult) {
    // The blacklist reason is used whenever isBlacklisted is set.
    val reason = if (checkResult.isBlacklisted) "domain is in the blacklist" else "url not in domain list"
    callback.onFail(apiFail(event, reason))
}
