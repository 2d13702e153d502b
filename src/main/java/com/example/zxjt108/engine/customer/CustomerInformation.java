/*
 * A process-wide singleton holding customer and session data: identity, contact, branch, profile,
 * video-queue and progress fields. Name, phone number and ID number are stored encrypted; their
 * setters pass values through EncryptionUtils.encrypt and their getters decrypt with the same
 * literal, so those fields never hold plain text. Most accessors are synchronized on the instance,
 * and clearCustomerInfo resets most fields.
 */
package com.example.zxjt108.engine.customer;

import com.example.zxjt108.secret.EncryptionUtils;

public class CustomerInformation {
    /**
     * volatile lets the double-checked locking in getCarInfoInstance publish a fully built
     * instance to other threads.
     */
    private static volatile CustomerInformation insatance;
    private String name;
    private String passWord;

    private String phoneNumber;
    private String idNum;
    private String entryPassWord;
    private String cookie;
    private String departmentName;
    private String departmentId;
    private String className;
    private String question;
    private int queueId;
    private String job;
    private String area;
    private String postAddress;
    private String education;
    private String industry;
    private String nativePlace;
    private String csc;
    private String thirdBank;

    private int id;
    private String attentionJsons;

    /**
     * Private, so getCarInfoInstance is the only way to obtain the instance.
     */
    private CustomerInformation() {
    }

    /**
     * queueId is neither synchronized nor reset by clearCustomerInfo.
     */
    public int getQueueId() {
        return queueId;
    }

    public void setQueueId(int queueId) {
        this.queueId = queueId;
    }

    /**
     * Goes through the setters, so name, phone and ID have null passed to encrypt, other strings
     * become null, and status and id become 0. queueId, area, thirdBank, attentionJsons and
     * isFromWebContainer keep their values.
     */
    public static void clearCustomerInfo() {
        getCarInfoInstance().setCookie(null);
        getCarInfoInstance().setCsc(null);
        getCarInfoInstance().setDepartmentId(null);
        getCarInfoInstance().setDepartmentName(null);
        getCarInfoInstance().setEducation(null);
        getCarInfoInstance().setEntryPassWord(null);
        getCarInfoInstance().setIdNum(null);
        getCarInfoInstance().setIndustry(null);
        getCarInfoInstance().setJob(null);
        getCarInfoInstance().setName(null);
        getCarInfoInstance().setNativePlace(null);
        getCarInfoInstance().setPassWord(null);
        getCarInfoInstance().setPhoneNumber(null);
        getCarInfoInstance().setPostAddress(null);

        getCarInfoInstance().setClassName(null);
        getCarInfoInstance().setVideoQuestion(null);
        getCarInfoInstance().setStatus(0);
        getCarInfoInstance().setId(0);
    }

    public static CustomerInformation getCarInfoInstance() {
        // The first null check skips locking once the instance exists; the second, inside the
        // lock, stops two threads that both saw null from each creating one.
        if (null == insatance) {
            synchronized (CustomerInformation.class) {
                if (null == insatance) {
                    insatance = new CustomerInformation();
                }
            }
        }
        return insatance;
    }


    //视频结束  队列 轮询请求是否进入下一个步骤 ：0 未开始 1.上传图片 2.人脸识别 3.排队 4.服务完成 5.点赞 6.视频结束 7.交易完成
    private int status;

    public String getAttentionJsons() {
        return this.attentionJsons;
    }

    public void setAttentionJson(String attentionJsons) {
        this.attentionJsons = attentionJsons;
    }

    public synchronized String getName() {
       // Decrypts with the same literal that setName encrypts with; the two must stay equal for
       // the stored value to come back.
       return EncryptionUtils.getInstance().decrypt("0000111111111011", name);
    }

    public synchronized void setName(String name) {
        this.name = EncryptionUtils.getInstance().encrypt("0000111111111011", name);
    }

    public synchronized String getPassWord() {
        return this.passWord;
    }

    public synchronized void setPassWord(String passWord) {
        // Stored as given, unlike name, phone and ID, which are encrypted.
        this.passWord = passWord;
    }

    public synchronized String getPhoneNumber() {
        return EncryptionUtils.getInstance().decrypt("0000111111111011", this.phoneNumber);
    }

    public synchronized void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = EncryptionUtils.getInstance().encrypt("0000111111111011", phoneNumber);
    }

    public synchronized String getIdNum() {
        return EncryptionUtils.getInstance().decrypt("0000111111111011", this.idNum);
    }

    public synchronized void setIdNum(String idNum) {
        this.idNum = EncryptionUtils.getInstance().encrypt("0000111111111011", idNum);
    }

    public synchronized String getEntryPassWord() {
        return this.entryPassWord;
    }

    public synchronized void setEntryPassWord(String entryPassWord) {
        this.entryPassWord = entryPassWord;
    }

    public synchronized String getCookie() {
        return this.cookie;
    }

    public synchronized void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public synchronized String getDepartmentName() {
        return this.departmentName;
    }

    public synchronized void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public synchronized String getDepartmentId() {
        return this.departmentId;
    }

    public synchronized void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    /**
     * className, the video question, id and area use unsynchronized accessors, unlike the
     * synchronized profile fields.
     */
    public String getClassName() {
        return this.className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getVideoQuestion() {
        return this.question;
    }

    public void setVideoQuestion(String question) {
        this.question = question;
    }

    public synchronized int getStatus() {
        return this.status;
    }

    public synchronized void setStatus(int status) {
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public synchronized String getJob() {
        return this.job;
    }

    public synchronized void setJob(String job) {
        this.job = job;
    }

    public String getArea() {
        return this.area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public synchronized String getPostAddress() {
        return this.postAddress;
    }

    public synchronized void setPostAddress(String postAddress) {
        this.postAddress = postAddress;
    }

    public synchronized String getEducation() {
        return this.education;
    }

    public synchronized void setEducation(String education) {
        this.education = education;
    }

    public synchronized String getIndustry() {
        return this.industry;
    }

    public synchronized void setIndustry(String industry) {
        this.industry = industry;
    }

    public synchronized String getNativePlace() {
        return this.nativePlace;
    }

    public synchronized void setNativePlace(String place) {
        this.nativePlace = place;
    }

    public synchronized String getCsc() {
        return this.csc;
    }

    public synchronized void setCsc(String csc) {
        this.csc = csc;
    }

    /**
     * Flag for entry from the web container; clearCustomerInfo leaves it unchanged.
     */
    private boolean isFromWebContainer;

    public boolean getIsFrom() {
        return this.isFromWebContainer;
    }


    public void setIsFrom(boolean isFromWebContainer) {
        this.isFromWebContainer = isFromWebContainer;
    }
}
