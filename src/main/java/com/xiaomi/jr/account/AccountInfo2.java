package com.xiaomi.jr.account;

/**
 * An entry of AccountRegistry: an account id, its display name and its full name.
 */
public class AccountInfo2 {
    /**
     * findServiceId matches a URL against id as a prefix and answers with name.
     */
    public final String id;
    public final String name;
    public final String fullName;

    public AccountInfo2(String id, String name, String fullName) {
        this.id = id;
        this.name = name;
        this.fullName = fullName;
    }
}
