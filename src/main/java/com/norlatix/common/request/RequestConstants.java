/*
 * Header name and control values for requests; RequestUtils joins Client-control with each value
 * into "name:value" header strings.
 */
package com.norlatix.common.request;

import com.norlatix.common.data.BaseConfig;

public class RequestConstants extends BaseConfig {

    public static final String norlatixHttp = "Norlatix_http";

    public static final String clientControl = "Client-control";

    public static final String noLogin = "noLogin";

    public static final String noEncrypt = "noEncrypt";

    public static final String noUploadDevice = "noUploadDevice";

    public static final String needCheckDevice = "needCheckDevice";

    public static final String needGmcFca = "needGMCFCA";
}
