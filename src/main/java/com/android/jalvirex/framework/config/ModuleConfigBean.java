/*
 * Plain holder for one module's settings: a server name, a mapped module name, a class name and a
 * description. Each value is stored and returned unchanged by its own getter and setter, with no
 * checks, so every field stays null until set.
 */
package com.android.jalvirex.framework.config;

/**
 * 模块配置的bean
 */
public class ModuleConfigBean {

    /** 模块服务器名 */
    private String server;
    /** 模块名（映射）*/
    private String moduleName;
    /** 模块对应类名 */
    private String moduleClassName;
    /** 模块介绍 */
    private String description;

    public String getServer() {
        return server;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getModuleClassName() {
        return moduleClassName;
    }

    public String getDescription() {
        return description;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * Kept as a plain string; nothing here checks that the class exists.
     */
    public void setModuleClassName(String moduleClassName) {
        this.moduleClassName = moduleClassName;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
