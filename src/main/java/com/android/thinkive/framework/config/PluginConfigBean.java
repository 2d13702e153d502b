package com.android.thinkive.framework.config;

/**
 * 插件配置：插件号对应的处理器包名（path 为模块包，parentPath 为公共包）
 */
public class PluginConfigBean {
    private String id;
    private String path;
    private String parentPath;
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
