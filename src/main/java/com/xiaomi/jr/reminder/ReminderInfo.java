/*
 * Holds one reminder for Gson to read and write. Each of the ten fields is bound to a JSON key and
 * has a plain getter and setter.
 */
package com.xiaomi.jr.reminder;

import com.google.gson.annotations.SerializedName;

/**
 * JSON model of a reminder.
 */
public class ReminderInfo {
    /**
     * Each key string equals its field name. A field can be renamed in Java without changing the
     * JSON as long as the annotation value stays the same. Editing the annotation changes the key
     * that is read and written.
     */
    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    /**
     * A JSON object without this key leaves the field at 0 rather than null, so an absent time
     * cannot be told apart from zero.
     */
    @SerializedName("startTime")
    private long startTime;

    /**
     * The String fields are neither checked nor parsed here. A missing key leaves a field null, so
     * any getter may return null.
     */
    @SerializedName("notificationType")
    private String notificationType;

    @SerializedName("notificationPackageName")
    private String notificationPackageName;

    @SerializedName("intentAction")
    private String intentAction;

    @SerializedName("intentPackageName")
    private String intentPackageName;

    /**
     * intentData and intentData2 are independent slots, and nothing in this class relates them.
     */
    @SerializedName("intentData")
    private String intentData;

    @SerializedName("intentData2")
    private String intentData2;

    @SerializedName("intentText")
    private String intentText;

    public String getDescription() {
        return description;
    }

    public String getIntentAction() {
        return intentAction;
    }

    public String getIntentData() {
        return intentData;
    }

    public String getIntentData2() {
        return intentData2;
    }

    public String getIntentPackageName() {
        return intentPackageName;
    }

    public String getIntentText() {
        return intentText;
    }

    public String getNotificationPackageName() {
        return notificationPackageName;
    }

    public String getNotificationType() {
        return notificationType;
    }

    /**
     * Setters store the given value as is, with no null or format check. By default Gson leaves
     * null fields out of its output.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIntentAction(String intentAction) {
        this.intentAction = intentAction;
    }

    public void setIntentData(String intentData) {
        this.intentData = intentData;
    }

    public void setIntentData2(String intentData2) {
        this.intentData2 = intentData2;
    }

    public void setIntentPackageName(String intentPackageName) {
        this.intentPackageName = intentPackageName;
    }

    public void setIntentText(String intentText) {
        this.intentText = intentText;
    }

    public void setNotificationPackageName(String notificationPackageName) {
        this.notificationPackageName = notificationPackageName;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
