package com.syvonix.lib.applet.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One applet process as the main process knows it: its pid and task, the session it was started
 * in and the applet it runs. Passed across the binder with each call from that process.
 */
public class FinAppProcess implements Parcelable {

    /**
     * Immutable: every field is set once, either from the constructor or from the parcel.
     */
    private final int processId;
    private final int taskId;
    private final String sessionId;
    private final String appId;
    private final String appType;
    private final String appVersion;
    private final String appMd5;
    private final String storeName;
    private final String frameworkVersion;

    public FinAppProcess(int processId, int taskId, String sessionId, String appId, String appType,
                         String appVersion, String appMd5, String storeName, String frameworkVersion) {
        this.processId = processId;
        this.taskId = taskId;
        this.sessionId = sessionId;
        this.appId = appId;
        this.appType = appType;
        this.appVersion = appVersion;
        this.appMd5 = appMd5;
        this.storeName = storeName;
        this.frameworkVersion = frameworkVersion;
    }

    protected FinAppProcess(Parcel in) {
        // Reads in exactly the order writeToParcel writes: two ints, then seven strings. Changing
        // one side without the other shifts every later field.
        this(in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString());
    }

    public int getProcessId() {
        return processId;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(processId);
        dest.writeInt(taskId);
        dest.writeString(sessionId);
        dest.writeString(appId);
        dest.writeString(appType);
        dest.writeString(appVersion);
        dest.writeString(appMd5);
        dest.writeString(storeName);
        dest.writeString(frameworkVersion);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    /**
     * Used by IFinAppAidlServer's Stub after it reads the 1 flag that marks a non-null process.
     */
    public static final Creator<FinAppProcess> CREATOR = new Creator<FinAppProcess>() {
        @Override
        public FinAppProcess createFromParcel(Parcel in) {
            return new FinAppProcess(in);
        }

        @Override
        public FinAppProcess[] newArray(int size) {
            return new FinAppProcess[size];
        }
    };
}
