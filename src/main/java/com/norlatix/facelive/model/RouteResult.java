/*
 * Gson-read route response whose data source string goes to the view's onDataSourceResult.
 */
package com.norlatix.facelive.model;

import com.google.gson.annotations.SerializedName;
import com.norlatix.common.http.NorlatixResponse;

public class RouteResult extends NorlatixResponse {
    @SerializedName(value = "dataSource")
    public String mDataSource = "";
}
