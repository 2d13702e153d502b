/*
 * Builds one request from a named catalog entry's configured "url" and sends it through
 * NetWorkService, choosing HTTP, socket or server form by the URL's scheme prefix. Callers chain
 * with(name), optional addParam calls, then request(...); all parameters collect in the single
 * mParams map, which becomes the request's param set. The constructor seeds that map from
 * TKNetReqParams, blanking device fields until the privacy agreement is signed. For socket URLs,
 * query pairs are parsed into header ids or extra parameters before sending.
 */
package com.android.jalvirex.framework.network;

import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.config.CatalogBean;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.jalvirex.framework.network.http.HttpRequestBean;
import com.android.jalvirex.framework.network.http.RequestMethod;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.jalvirex.framework.network.socket.SocketType;
import com.jalvirex.framework.support.util.TKNetReqParams;

import java.util.HashMap;

import org.json.JSONObject;

public class CatalogReqService {
    /**
     * Holds everything sent as the request's params: the seeded defaults, addParam values, funcNo
     * and socket query pairs. It stays null if the constructor's setup threw.
     */
    private HashMap<String, String> mParams;
    private String catalogName;

    private static final String UPDATE_URL_PRE_HTTP = "http://";
    private static final String UPDATE_URL_PRE_HTTPS = "https://";
    private static final String UPDATE_URL_PRE_SOCKET = "socket://";
    private static final String UPDATE_URL_PRE_SEVER = "server://";

    /**
     * When the privacy agreement is not signed, the five device-related keys are overwritten with
     * empty strings before the map is taken, so those values are not sent.
     */
    private CatalogReqService(String catalogName) {
        this.catalogName = catalogName;
        try {
            TKNetReqParams instance = TKNetReqParams.getInstance();
            instance.initGrayControlParam(null, null);
            if (!JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
                instance.put("device_os_version", "");
                instance.put("device_os_sdk_code", "");
                instance.put("phone_num", "");
                instance.put("device_network_type", "");
                instance.put("device_network_operator", "");
            }
            mParams = instance.get();
        } catch (Exception e) {
        }
    }

    public static CatalogReqService with(String catalogName) {
        return new CatalogReqService(catalogName);
    }

    /**
     * Returns this for chaining; does nothing while mParams is null.
     */
    public CatalogReqService addParam(String key, String value) {
        if (mParams != null) {
            mParams.put(key, value);
        }
        return this;
    }

    /**
     * Stores funcNo under "funcNo", replacing any value set earlier, then builds and sends as
     * usual.
     */
    public void request(String funcNo, ResponseListener<JSONObject> listener) {
        if (mParams != null) {
            mParams.put("funcNo", funcNo);
        }
        request(listener);
    }

    /**
     * Returns without calling the listener when the catalog entry is missing, its value is empty
     * or its scheme is none of the four prefixes.
     */
    public void request(ResponseListener<JSONObject> listener) {
        CatalogBean catalogBean = ConfigManager.getInstance().getCatalogConfig(catalogName,
                "url");
        if (catalogBean == null) {
            return;
        }
        String url = catalogBean.getValue();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        RequestBean beanRequest;
        //http
        if (url.startsWith(UPDATE_URL_PRE_HTTP) ||
                url.startsWith(UPDATE_URL_PRE_HTTPS)) {
            // HTTP and HTTPS URLs are posted to the full address as given, with retries set to 0.
            HttpRequestBean requestBean = new HttpRequestBean();
            beanRequest = requestBean;
            requestBean.setRequestMethod(RequestMethod.POST);
            beanRequest.setProtocolType(ProtocolType.HTTP);
            requestBean.setUrlAddress(url);
            requestBean.setReTryCount(0);
        } else if (url.startsWith(UPDATE_URL_PRE_SOCKET)) {
            // These header ids apply unless the socket URL's query supplies companyId or systemId.
            String urlName;
            String companyId = "JALVIREX";
            String systemId = "COMMBUS";
            if (url.contains("?")) {
                urlName =
                        url.substring(UPDATE_URL_PRE_SOCKET.length(),
                                url.indexOf('?'));
                String params =
                        url.substring(url.indexOf('?') + 1,
                                url.length());
                if (!TextUtils.isEmpty(params)) {
                    params += "&";
                    String[] array = params.split("&");
                    for (String each : array) {
                        // A pair such as "a=b=c" keeps only "b". An entry like "key=" keeps an
                        // empty value.
                        if (each.contains("=")) {
                            String[] data =
                                    each.split("=", -1);
                            // Pairs with an empty key, such as "=v", are skipped.
                            if (!TextUtils.isEmpty(data[0])) {
                                switch (data[0]) {
                                    case "companyId":
                                        companyId = data[1];
                                        break;
                                    case "systemId":
                                        systemId = data[1];
                                        break;
                                    default:
                                        // Other keys go into mParams, overwriting any value the
                                        // caller set for the same key.
                                        addParam(data[0], data[1]);
                                        break;
                                }
                            }
                        }
                    }
                }
            } else {
                urlName = url.substring(UPDATE_URL_PRE_SOCKET.length());
            }
            SocketRequestBean requestBean = new SocketRequestBean();
            beanRequest = requestBean;
            requestBean.setProtocolType(ProtocolType.SOCKET);
            HashMap<String, String> header =
                    new HashMap<>();
            header.put("companyId", companyId);
            header.put("systemId", systemId);
            // msgType is fixed at "3"; only the two ids come from the URL or the defaults.
            header.put("msgType", "3");
            beanRequest.setHeader(header);
            beanRequest.setUrlName(urlName);
            requestBean.setSocketType(SocketType.TK_SOCKET);
        } else if (url.startsWith(UPDATE_URL_PRE_SEVER)) {
            String urlName;
            if (url.contains("?")) {
                // For server URLs the part after "?" is dropped, not parsed, and the request is
                // tagged with the HTTP protocol type.
                urlName =
                        url.substring(UPDATE_URL_PRE_SEVER.length(), url.indexOf('?'));
            } else {
                urlName = url.substring(UPDATE_URL_PRE_SEVER.length());
            }
            RequestBean requestBean = new RequestBean();
            beanRequest = requestBean;
            requestBean.setProtocolType(ProtocolType.HTTP);
            requestBean.setUrlName(urlName);
        } else {
            return;
        }
        // Ensures a non-null param map even when the constructor's setup failed.
        if (mParams == null) {
            mParams = new HashMap<>();
        }
        beanRequest.setParam(mParams);
        NetWorkService.getInstance().request(beanRequest, listener);
    }
}
