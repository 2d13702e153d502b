/*
 * Reports the outcome of one snapshot for a user: error code, flags, optional file path and the
 * int and string values given when the task was created. Fields are reached through getters and
 * setters only, and user_param is exposed as getParams/setParams.
 */
package com.jalvirex.tchat.event;

/**
 * 快照回调
 */
public class SnapshotEvent {

    // 用户ID
    int user_id;
    // 截图文件路径，当保存为文件时有效
    String file_path;
    // 截图错误码
    int error_code;
    // 截图标志位，参考快照任务类型定义
    int flags;
    // 截图用户参数，在创建截屏任务时赋值
    int user_param;
    // 截图用户自定义参数，在创建截屏任务时赋值
    String user_str;

    public SnapshotEvent(int user_id, String file_path, int error_code, int flags, int user_param, String user_str) {
        this.user_id = user_id;
        this.file_path = file_path;
        this.error_code = error_code;
        this.flags = flags;
        this.user_param = user_param;
        this.user_str = user_str;
    }

    public int getErrorCode() {
        return error_code;
    }

    public String getFilePath() {
        return file_path;
    }

    /**
     * DefineUtil defines the file case as 0x00 and the data case as 0x01, so with those values the
     * file case is detected by (flags & TKCC_SNAPSHOT_FLAGS_DATA) == 0, since masking with the
     * zero constant always gives zero.
     */
    public int getFlags() {
        return flags;
    }

    public int getParams() {
        return user_param;
    }

    public int getUserId() {
        return user_id;
    }

    public String getUserStr() {
        return user_str;
    }

    public void setErrorCode(int errorCode) {
        this.error_code = errorCode;
    }

    public void setFilePath(String filePath) {
        this.file_path = filePath;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setParams(int params) {
        this.user_param = params;
    }

    public void setUserId(int userId) {
        this.user_id = userId;
    }

    public void setUserStr(String userStr) {
        this.user_str = userStr;
    }
}
