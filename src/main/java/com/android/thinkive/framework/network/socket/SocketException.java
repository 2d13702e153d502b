/*
 * Exception for socket failures that carries either an ExceptionType or a response code. Incoming
 * codes are translated to a shorter scheme by toNewResponseCode.
 */
package com.android.thinkive.framework.network.socket;

public class SocketException extends Exception {

    public enum ExceptionType {
        DATA, NETWORK, IO , DEFAULT ,VERIFY_CERTIFICATE
    }
    /**
     * Stays -1 unless the code-taking constructor or setResponseCode sets it.
     */
    private int responseCode = -1;
    /**
     * Null unless the ExceptionType constructor is used.
     */
    private ExceptionType mExceptionType;
    public SocketException(String detailMessage){
        super(detailMessage);
    }
    /**
     * 获取错误类型
     */
    public ExceptionType getExceptionType() {
        return mExceptionType;
    }

    /**
     * 获取错误代码
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Stores the translated code, not the argument.
     */
    public void setResponseCode(int onlineResponseCode) {
        responseCode = toNewResponseCode(onlineResponseCode);
    }

    public SocketException(String detailMessage, int code) {
        super(detailMessage);
        responseCode = toNewResponseCode(code);
    }


    public SocketException(String detailMessage, ExceptionType type) {
        super(detailMessage);
        mExceptionType = type;
    }

    public SocketException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public SocketException(Throwable throwable) {
        super(throwable);
    }

    /**
     * 转化新的socket错误码
     */
    private int toNewResponseCode(int responseCode){
        if(responseCode == -100001){
            responseCode = -991;
        }else if(responseCode == -100007
                ){
            responseCode = -990;
        }else if(responseCode == -100000
                || responseCode == -100004){
            responseCode = -995;
        }else if(responseCode == -100002
                ){
            responseCode = -993;
        }else if(responseCode ==-100003
                ){
            responseCode = -992;
        }else if( responseCode == -100005 || responseCode == -100006){
            //保持原错误码
        }else if(responseCode == -100008){
            responseCode = -994;
        }
        return responseCode;
    }
}
