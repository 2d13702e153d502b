/*
 * Builds an uppercase request signature by joining params with "&", adding the SDK secret and
 * hashing the result. The hash comes from HashUtils, or from the license service when the
 * encryption type is "SM". signFromConfigJson reads the secret and type from a JSON config through
 * Gson and then delegates.
 */
package com.syvonix.lib.applet.sign

import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.lib.applet.client.FinStoreConfig
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.utils.HashUtils
import java.util.Locale

fun signFromConfigJson(finAppStoreConfigJson: String, vararg params: String): String {
    val config = gSon.fromJson(finAppStoreConfigJson, FinStoreConfig::class.java)
    return signParams(config.sdkSecret, config.cryptType, *params)
}

fun signParams(sdkSecret: String, encryptionType: String, vararg params: String): String {
    // For example, "a=1" and "b=2" give "a=1&b=2&secret=" followed by the secret.
    var signParams = params.joinToString("&")
    // Append the secret unless the caller already supplied one
    if (!signParams.contains("&secret=")) {
        signParams += "&secret=$sdkSecret"
    }
    // Any value other than exactly "SM" uses HashUtils.
    val sign = if (encryptionType != "SM") {
        HashUtils.digest(signParams)
    } else {
        FinoChatSDKCoreClient.getInstance().finoLicenseService().messageDigest(signParams)
    }

    return sign.uppercase(Locale.getDefault())
}
