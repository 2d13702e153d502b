/*
 * Carries one server reply or a locally built error, read by the upload loop and passed to
 * OnCallBackFunc.
 */
package com.android.jalvirex.framework.network.fileupload;

public class FileUploadResp {
    /**
     * Starts at -1, so an instance whose code is never set reads as a failure; 0 means success.
     */
    private int code = -1;
    private String msg;
    private String filePath;
    /**
     * The server's next block number, where -1 means the upload is complete.
     */
    private int nextSequenceNo;
    
    public int getCode() {
        return code;
    }
    public String getFilePath() {
        return filePath;
    }
    public String getMsg() {
        return msg;
    }
    public int getNextSequenceNo() {
        return nextSequenceNo;
    }
    public void setCode(int code) {
        this.code = code;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public void setNextSequenceNo(int nextSequenceNo) {
        this.nextSequenceNo = nextSequenceNo;
    }
}
