// Stand-in for the ID-card OCR SDK's recognition result (not served): the fields the
// recognisers fill and the callers read. Not the vendor's code.
package com.pelrofen.idcardscan.sdk;

import java.io.Serializable;

public class ResultData implements Serializable {
    private String regtime;
    private int blurImage;
    private boolean isColorImage;
    private boolean isFront;
    private String birthday;
    private String name;
    private String id;
    private String sex;
    private String national;
    private String address;
    private int angel;
    private String oriImagePath;
    private String trimImagePath;
    private String avatarPath;
    private String idShotsPath;
    private String issueauthority;
    private String validity;
    private int isComplete;

    public String getRegtime() {
        return regtime;
    }

    public void setRegtime(String value) {
        regtime = value;
    }

    public int getBlurImage() {
        return blurImage;
    }

    public void setBlurImage(int value) {
        blurImage = value;
    }

    public boolean isColorImage() {
        return isColorImage;
    }

    public void setIsColorImage(boolean value) {
        isColorImage = value;
    }

    public boolean isFront() {
        return isFront;
    }

    public void setIsFront(boolean value) {
        isFront = value;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String value) {
        birthday = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        id = value;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String value) {
        sex = value;
    }

    public String getNational() {
        return national;
    }

    public void setNational(String value) {
        national = value;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String value) {
        address = value;
    }

    public int getAngel() {
        return angel;
    }

    public void setAngel(int value) {
        angel = value;
    }

    public String getOriImagePath() {
        return oriImagePath;
    }

    public void setOriImagePath(String value) {
        oriImagePath = value;
    }

    public String getTrimImagePath() {
        return trimImagePath;
    }

    public void setTrimImagePath(String value) {
        trimImagePath = value;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String value) {
        avatarPath = value;
    }

    public String getIdShotsPath() {
        return idShotsPath;
    }

    public void setIdShotsPath(String value) {
        idShotsPath = value;
    }

    public String getIssueauthority() {
        return issueauthority;
    }

    public void setIssueauthority(String value) {
        issueauthority = value;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String value) {
        validity = value;
    }

    public int isComplete() {
        return isComplete;
    }

    public void setIsComplete(int value) {
        isComplete = value;
    }
}
