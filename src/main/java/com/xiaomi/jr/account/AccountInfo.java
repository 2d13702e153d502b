package com.xiaomi.jr.account;

/**
 * An entry of AccountRegistry: an account id, its display name and its full name.
 */
public class AccountInfo {
    public final String id;
    public final String name;
    public final String fullName;

    public AccountInfo(String id, String name, String fullName) {
        this.id = id;
        this.name = name;
        this.fullName = fullName;
    }
}
