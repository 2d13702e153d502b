/*
 * Holds a response's error code and error message as strings; error_no starts as "-1" and keeps
 * that value until setError_no replaces it, while error_info starts null.
 */
package com.jalvirex.fxc.open.base.data;

import java.io.Serializable;

public class BasicBusJson implements Serializable {

    private String error_no = "-1";
    private String error_info;

    public String getError_info() {
        return error_info;
    }

    public String getError_no() {
        return error_no;
    }

    public void setError_info(String error_info) {
        this.error_info = error_info;
    }

    public void setError_no(String error_no) {
        this.error_no = error_no;
    }
}
