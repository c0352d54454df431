package com.milero.sdk.cp;

/**
 * What the game receives on a successful login.
 */
public class LoginInfo {
    public String userId;
    private String token;

    public LoginInfo(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
