package com.android.jalvirex.framework.config;

/**
 * 目录配置项
 */
public class CatalogBean {
    /**
     * All fields stay null until their setters run. Nothing is checked on set.
     */
    private String name;
    private String value;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
