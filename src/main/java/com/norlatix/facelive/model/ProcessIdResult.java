/*
 * Gson-read response carrying the process id that the presenter hands to the view.
 */
package com.norlatix.facelive.model;

import com.google.gson.annotations.SerializedName;
import com.norlatix.common.http.NorlatixResponse;

public class ProcessIdResult extends NorlatixResponse {
    /**
     * 业务流水号
     */
    @SerializedName(value = "processId")
    public String mProcessId = "";
}
