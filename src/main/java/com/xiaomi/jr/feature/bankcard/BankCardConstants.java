/*
 * Shared keys and endpoint URLs for the bank card scan flow; the two endpoints are built by
 * appending paths to the cert module's base URL.
 */
package com.xiaomi.jr.feature.bankcard;

import com.xiaomi.jr.cert.config.CertConstants;

public interface BankCardConstants {
    String PROCESS_ID_KEY = "processId";
    String IMAGE_PATH_KEY = "bankcard_image_path";
    String PARTNER_ID_KEY = "partnerId";

    String SCAN_RESPONSE_KEY = "bankcard_scan_response";

    /**
     * Computed once when the interface is initialized, so later changes to the base URL are not
     * picked up.
     */
    String PERMISSION_SDK_URL = CertConstants.baseUrl + "bankcardOcr/v1/getPermissionSDK";
    String COMMIT_SDK_URL = CertConstants.baseUrl + "bankcardOcr/v1/commitSDK";
}
