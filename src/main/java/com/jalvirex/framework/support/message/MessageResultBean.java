/*
 * Holds a normalized reply: an error code, an error message and a list of key-value rows. The
 * helpers parse JSON with matching error_no, error_info and results keys into it.
 */
package com.jalvirex.framework.support.message;

import java.util.HashMap;
import java.util.List;

public class MessageResultBean {

    private String error_no;
    private String error_info;
    private List<HashMap<String, Object>> results;

    public String getError_no() {
        return error_no;
    }

    public void setError_no(String error_no) {
        this.error_no = error_no;
    }

    public String getError_info() {
        return error_info;
    }

    public void setError_info(String error_info) {
        this.error_info = error_info;
    }

    public List<HashMap<String, Object>> getResults() {
        return results;
    }

    public void setResults(List<HashMap<String, Object>> results) {
        this.results = results;
    }

}
