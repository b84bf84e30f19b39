/*
 * Stand-in for the account SDK's user profile (part of the profile service stand-in).
 */
package com.ct108.sdk.profile;

public class UserProfile {
    private final int userId;
    private final String username;
    private final String nickName;
    private final String token;

    public UserProfile(int userId, String username, String nickName, String token) {
        this.userId = userId;
        this.username = username;
        this.nickName = nickName;
        this.token = token;
    }

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getNickName() {
        return nickName;
    }

    public String getToken() {
        return token;
    }
}
