/*
 * Process-wide mutable holder for the values of a face flow. Callers reach it through getInstance
 * and read or write it with plain getters and setters. Nothing here clears or resets it, so values
 * set during one flow stay until they are overwritten, and fields never set read as null.
 */
package com.norlatix.facelive.config;

public class FaceSession {

    private String partnerId;
    private String processId;
    private String token;
    private String sign;
    private String timeStamp;
    private String logId;
    private String pass;
    private String realName;
    private String cardNo;
    private String carrierSn;
    private String imageKey;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private FaceSession() {

    }

    /**
     * Created lazily by the first getInstance call and then kept for the life of the class.
     */
    private static FaceSession instance = null;

    /**
     * If the instance already exists, it is returned without locking. Otherwise the method takes
     * the class lock and checks again, so threads racing on the first call create only one object.
     */
    public static FaceSession getInstance() {
        if (instance != null) {
            return instance;
        } else {
            synchronized (FaceSession.class) {
                if (instance == null) {
                    instance = new FaceSession();
                }
            }
        }

        return instance;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getSign() {
        return sign;
    }

    public String getPass() {
        return pass;
    }

    public String getToken() {
        return token;
    }

    public String getProcessId() {
        return processId;
    }

    public String getLogId() {
        return logId;
    }

    /**
     * Values are stored as given, with no validation; an empty or null string is kept as is.
     */
    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCarrierSn() {
        return carrierSn;
    }

    public void setCarrierSn(String carrierSn) {
        this.carrierSn = carrierSn;
    }

    /** The AES key of the liveness images last sent. */
    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }
}
