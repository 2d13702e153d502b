/*
 * Gson-mapped batch of reminders that share one organizer and one lead time;
 * ReminderTaskQueue.scheduleReminders drops a batch whose organizer is empty, and addReminder
 * builds a one-item batch.
 */
package com.xiaomi.jr.reminder;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReminderBatch {
    @SerializedName("organizer")
    private String organizer;

    /**
     * Passed unchanged to ReminderUtil.addReminders together with the organizer and the list.
     */
    @SerializedName("priorMinutes")
    private long priorMinutes;

    @SerializedName("reminders")
    private List<ReminderInfo> reminders;

    public String getOrganizer() {
        return organizer;
    }

    public long getPriorMinutes() {
        return priorMinutes;
    }

    public List<ReminderInfo> getReminders() {
        return reminders;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public void setPriorMinutes(long priorMinutes) {
        this.priorMinutes = priorMinutes;
    }

    public void setReminders(List<ReminderInfo> reminders) {
        this.reminders = reminders;
    }
}
