package com.android.thinkive.framework.util.logger;

/**
 * 拼接多行日志
 */
public class LogBuilder {
    private final StringBuilder mBuilder = new StringBuilder();

    public LogBuilder append(String s) {
        mBuilder.append(s);
        return this;
    }

    public LogBuilder appendln(String s) {
        // A null string is appended as "null".
        mBuilder.append(s).append('\n');
        return this;
    }

    @Override
    public String toString() {
        return mBuilder.toString();
    }
}
