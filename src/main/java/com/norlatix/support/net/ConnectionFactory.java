/*
 * Static helpers create either a plain Connection or an account-bound ConnectionAccount for a URL,
 * and can add common client parameters to it. These parameters cover language, country, hashed
 * device id, app package, signature and version, SDK version, and network state. The short
 * overloads choose the defaults: account connections get the parameters, plain connections do not.
 */
package com.norlatix.support.net;

import android.content.Context;

import com.norlatix.register.function.IConnection;
import com.norlatix.sdk.common.data.Client;
import com.norlatix.sdk.common.data.CommonConstants;
import com.norlatix.support.account.AccountToken;

import java.util.HashMap;
import java.util.Map;

public class ConnectionFactory {

    public static void addBaseParameter(Context context, IConnection connection) {
        // Values are collected first and then added in one putAll, which overwrites any existing
        // entries with the same keys.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("la", Client.getLanguage());
        params.put("co", Client.getCountry());
        params.put("uuid", Client.getTelephonyInfo().getMd5Imei());
        params.put("package", Client.getAppInfo().getPackage());
        params.put("apkSign", Client.getAppInfo().getSignature());
        params.put("version", Client.getAppInfo().getVersion());
        params.put("versionCode", Client.getAppInfo().getVersionCode());
        params.put("upaySdkVersion", CommonConstants.SDK_VERSION);
        params.put("networkType", Client.getNetworkType(context));
        params.put("networkMeter", Client.isNetworkMetered(context));
        params.put("phoneType", 1);
        connection.getParamsMap().putAll(params);
    }

    public static IConnection createAccountConnection(Context context, String url,
            AccountToken accountToken) {
        // Account connections include the base parameters by default.
        return createAccountConnection(context, url, accountToken, true);
    }

    public static IConnection createConnection(Context context, String url) {
        // Plain connections leave the base parameters out by default.
        return createConnection(context, url, false);
    }

    public static IConnection createAccountConnection(Context context, String url,
            AccountToken accountToken, boolean needParams) {
        // url() throws for a malformed URL before any parameter is added. A URL with a query
        // string is rejected by ConnectionAccount.checkURL, leaving the URL unset.
        IConnection connection = new ConnectionAccount(accountToken)
                .url(url);
        if (needParams) {
            addBaseParameter(context, connection);
        }
        return connection;
    }

    public static IConnection createConnection(Context context, String url,
            boolean needParams) {
        // A malformed URL throws here, before any base parameter is added.
        IConnection connection = new Connection()
                .url(url);
        if (needParams) {
            addBaseParameter(context, connection);
        }
        return connection;
    }

}
