package com.jalvirex.framework.support.model;

/**
 * 底部菜单的一项
 */
public class BottomMenu {
    private String title;

    /**
     * The title is the text of the item and can be replaced later through setTitle.
     */
    public BottomMenu(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
