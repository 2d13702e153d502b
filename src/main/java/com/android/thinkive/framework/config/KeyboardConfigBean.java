package com.android.thinkive.framework.config;

/**
 * 键盘配置：类型对应的键盘布局 xml 资源
 */
public class KeyboardConfigBean {
    private String type;
    private int xmlId;
    private String description;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getXmlId() {
        return xmlId;
    }

    public void setXmlId(int xmlId) {
        this.xmlId = xmlId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
