/*
 * Builds request header maps for two services. Each call returns a new mutable map with the same
 * company and message type entries; the two methods differ only in the systemId value.
 */
package com.jalvirex.framework.support.util;

import java.util.HashMap;

public class TKHeaderUtil {

    /**
     * 即时通讯Header
     */
    public static HashMap<String, String> getIMHeader() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("companyId", "JALVIREX");
        headers.put("systemId", "BASEIM");
        headers.put("msgType", "3");
        return headers;
    }

    public static HashMap<String, String> getZHYWHeader() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("companyId", "JALVIREX");
        headers.put("systemId", "YDSZHYW");
        headers.put("msgType", "3");
        return headers;
    }
}
