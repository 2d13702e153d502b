/*
 * Describes one recording status notification: event type, task id, output file path, error code,
 * elapsed time, stream flags and the caller's int and string parameters. It is a mutable holder,
 * and with no toString override, printing it shows only the default class-and-hash form.
 */
package com.jalvirex.tchat.event;

/**
 * 音/视频录像状态通知
 */
public class RecordEvent {

    // 事件类型
    int event_type;
    // 任务ID
    int task_id;
    // 录像文件路径
    String file_path;
    // 录像错误码
    int error_code;
    // 所用时间
    int elapse;
    // 录像的流
    int flags;
    // 录像的用户参数
    int user_param;
    // 录像用户自定义参数
    String user_str;

    public RecordEvent(int event_type, int task_id, String file_path, int error_code, int elapse, int flags, int user_param, String user_str) {
        this.event_type = event_type;
        this.task_id = task_id;
        this.file_path = file_path;
        this.error_code = error_code;
        this.elapse = elapse;
        this.flags = flags;
        this.user_param = user_param;
        this.user_str = user_str;
    }

    public int getElapse() {
        return elapse;
    }

    public int getErrorCode() {
        return error_code;
    }

    public int getEventType() {
        return event_type;
    }

    public String getFilePath() {
        return file_path;
    }

    /**
     * If these are the TKCC_RECORD_FLAGS_* bits from DefineUtil, test them with a mask: for
     * example 0x31 sets the client (0x01), audio (0x10) and video (0x20) bits.
     */
    public int getFlags() {
        return flags;
    }

    /**
     * Returns user_param; the getter and setter names use Params rather than the field name.
     */
    public int getParams() {
        return user_param;
    }

    public int getTaskId() {
        return task_id;
    }

    public String getUserStr() {
        return user_str;
    }

    public void setElapse(int elapse) {
        this.elapse = elapse;
    }

    public void setErrorCode(int errorCode) {
        this.error_code = errorCode;
    }

    public void setEventType(int eventType) {
        this.event_type = eventType;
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

    public void setTaskId(int taskId) {
        this.task_id = taskId;
    }

    public void setUserStr(String userStr) {
        this.user_str = userStr;
    }
}
