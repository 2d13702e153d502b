package com.android.thinkive.framework.config;

import java.util.ArrayList;

/**
 * 请求队列配置
 */
public class RequestQueueBean {
    private ArrayList<String> value;

    /**
     * Returns the list that was set, not a copy; changes show through.
     */
    public ArrayList<String> getValue() {
        return value;
    }

    public void setValue(ArrayList<String> value) {
        this.value = value;
    }

    private String name;
    /**
     * 0 until set.
     */
    private int threadCount;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
