package com.android.jalvirex.framework.config;

/**
 * 行情字段配置
 */
public class FieldBean {
    /**
     * Stored by QuoteConfigXmlParser under its serno value. A length of 0 also stands for a
     * missing length attribute.
     */
    private String name;
    private String serno;
    private String type;
    private String description;
    private int length;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSerno() {
        return serno;
    }

    public void setSerno(String serno) {
        this.serno = serno;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

}
