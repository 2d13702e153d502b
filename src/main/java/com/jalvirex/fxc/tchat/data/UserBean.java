package com.jalvirex.fxc.tchat.data;

/**
 * A user in the video room (the witness agent): id and display name.
 */
public class UserBean {

    private int userId;
    private String name;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
