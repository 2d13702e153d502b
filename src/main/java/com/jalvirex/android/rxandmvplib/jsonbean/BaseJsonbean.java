/*
 * Serializable data holder for a response's error code, error message, result string and a list of
 * strings under dsName; it has only getters and setters.
 */
package com.jalvirex.android.rxandmvplib.jsonbean;

import java.io.Serializable;
import java.util.List;

/**
 * 返回解析
 */

public class BaseJsonbean implements Serializable {

    private String error_info; //错误信息说明
    /**
     * As an int, error_no is 0 until it is set.
     */
    private int error_no;//错误码
    private String resultStr;//结果字符串
    private List<String> dsName;

    public List<String> getDsName() {
        return dsName;
    }

    public String getError_info() {
        return error_info;
    }

    public int getError_no() {
        return error_no;
    }

    public String getResultStr() {
        return resultStr;
    }

    public void setDsName(List<String> dsName) {
        this.dsName = dsName;
    }

    public void setError_info(String error_code) {
        this.error_info = error_code;
    }

    public void setError_no(int error_info) {
        this.error_no = error_info;
    }

    public void setResultStr(String resultStr) {
        this.resultStr = resultStr;
    }
}
