/*
 * Stand-in for the user library's saved account: id, name and the credential it signed in with.
 */
package com.uc108.mobile.tcy.userlibrary;

public class UserInfo {
    private final int userId;
    private final String name;
    private final String password;

    public UserInfo(int userId, String name, String password) {
        this.userId = userId;
        this.name = name;
        this.password = password;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }
}
