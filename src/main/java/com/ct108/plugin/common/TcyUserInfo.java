/*
 * A plain holder for the signed-in user's numeric id, name and token, with getters and setters
 * that neither check nor change the values.
 */
package com.ct108.plugin.common;

/** The signed-in user as games see it. */
public class TcyUserInfo {
    private int userId;
    private String userName;
    private String token;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
