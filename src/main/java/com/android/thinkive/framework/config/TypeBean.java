/*
 * Mutable pair of a description and a serno string, the element type of the list that getTypeInfo
 * returns; both stay null until set.
 */
package com.android.thinkive.framework.config;

public class TypeBean {
    private String description;
    private String serno;
    /**
     * 默认构造器。
     */
    public TypeBean() {
        // do nothing
    }

    public String getDescription() {
        return description;
    }

    public String getSerno() {
        return serno;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSerno(String serno) {
        this.serno = serno;
    }
}
