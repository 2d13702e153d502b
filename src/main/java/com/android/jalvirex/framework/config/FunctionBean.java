package com.android.jalvirex.framework.config;

import java.util.ArrayList;

/**
 * 行情功能号配置：json 功能号与字节功能号、入参与出参
 */
public class FunctionBean {
    /**
     * This is the JSON-side number of the function; byteFuncNo names the same function on the byte
     * side.
     */
    private String jsonFuncNo;
    private String byteFuncNo;
    private int mode;
    private String repeatRowNum;
    /**
     * All lists stay null until set. The getters return the same list object, so a caller's edits
     * change this bean.
     */
    private ArrayList<InputBean> inputs;
    private ArrayList<OutPutBean> outPuts;
    private ArrayList<OutPutBean> towOutPuts;
    private ArrayList<OutSetBean> outsets;
    /**
     * The accessor pair is isStockIndex and setIsStockIndex, so anything that binds by property
     * name sees these two names.
     */
    private boolean isStockIndex;

    public String getJsonFuncNo() {
        return jsonFuncNo;
    }

    public void setJsonFuncNo(String jsonFuncNo) {
        this.jsonFuncNo = jsonFuncNo;
    }

    public String getByteFuncNo() {
        return byteFuncNo;
    }

    public void setByteFuncNo(String byteFuncNo) {
        this.byteFuncNo = byteFuncNo;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getRepeatRowNum() {
        return repeatRowNum;
    }

    public void setRepeatRowNum(String repeatRowNum) {
        this.repeatRowNum = repeatRowNum;
    }

    public ArrayList<InputBean> getInputs() {
        return inputs;
    }

    public void setInputs(ArrayList<InputBean> inputs) {
        this.inputs = inputs;
    }

    public ArrayList<OutPutBean> getOutPuts() {
        return outPuts;
    }

    public void setOutPuts(ArrayList<OutPutBean> outPuts) {
        this.outPuts = outPuts;
    }

    public ArrayList<OutPutBean> getTowOutPuts() {
        return towOutPuts;
    }

    public void setTowOutPuts(ArrayList<OutPutBean> towOutPuts) {
        this.towOutPuts = towOutPuts;
    }

    public ArrayList<OutSetBean> getOutsets() {
        return outsets;
    }

    public void setOutsets(ArrayList<OutSetBean> outsets) {
        this.outsets = outsets;
    }

    public boolean isStockIndex() {
        return isStockIndex;
    }

    public void setIsStockIndex(boolean isStockIndex) {
        this.isStockIndex = isStockIndex;
    }

    /** 请求入参 */
    public static class InputBean {
        /**
         * Pairs the request field name on the JSON side with the one on the byte side.
         * defaultValue is held as a string whatever the type.
         */
        private String jsonName;
        private String byteName;
        private String type;
        private int length;
        private String defaultValue;
        private String description;

        public String getJsonName() { return jsonName; }
        public void setJsonName(String jsonName) { this.jsonName = jsonName; }
        public String getByteName() { return byteName; }
        public void setByteName(String byteName) { this.byteName = byteName; }
        public String getType() { return type; }
        public void setType(String type) { this.type = type; }
        public int getLength() { return length; }
        public void setLength(int length) { this.length = length; }
        public String getDefaultValue() { return defaultValue; }
        public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }
        public String getDescription() { return description; }
        public void setDescription(String description) { this.description = description; }
    }

    /** 应答输出字段 */
    public static class OutPutBean {
        /**
         * Maps a byte-side answer field back to its JSON name. length and unsign describe the
         * byte-side field.
         */
        private String jsonName;
        private String byteName;
        private String type;
        private int length;
        private boolean unsign;
        private String description;

        public String getJsonName() { return jsonName; }
        public void setJsonName(String jsonName) { this.jsonName = jsonName; }
        public String getByteName() { return byteName; }
        public void setByteName(String byteName) { this.byteName = byteName; }
        public String getType() { return type; }
        public void setType(String type) { this.type = type; }
        public int getLength() { return length; }
        public void setLength(int length) { this.length = length; }
        public boolean isUnsign() { return unsign; }
        public void setUnsign(boolean unsign) { this.unsign = unsign; }
        public String getDescription() { return description; }
        public void setDescription(String description) { this.description = description; }
    }

    /** 应答头部字段 */
    public static class OutSetBean {
        /**
         * Header fields have a single name, with no JSON/byte pair.
         */
        private String name;
        private String type;
        private int length;
        private String description;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getType() { return type; }
        public void setType(String type) { this.type = type; }
        public int getLength() { return length; }
        public void setLength(int length) { this.length = length; }
        public String getDescription() { return description; }
        public void setDescription(String description) { this.description = description; }
    }

}
