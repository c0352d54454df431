/*
 * Holds the signed-in user's fields behind plain getters and setters. The snake_case setter names
 * match the JSON keys of the login reply's "data", so fastjson can fill each field through its
 * setter. A key missing from the reply leaves that field at its default.
 */
package com.milero.sdk.bean;

/**
 * The signed-in user, parsed by fastjson from the login reply's "data".
 */
public class UserInfo {
    private String user_id;
    private String session_id;
    private String user_name;
    /**
     * Starts as an empty string, so getUser_phone returns "" rather than null when the reply has
     * no phone key.
     */
    private String user_phone = "";
    /**
     * Like is_bindphone, stays 0 when the reply omits the key.
     */
    private int is_idauth;
    private int is_bindphone;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public int getIs_idauth() {
        return is_idauth;
    }

    public void setIs_idauth(int is_idauth) {
        this.is_idauth = is_idauth;
    }

    public int getIs_bindphone() {
        return is_bindphone;
    }

    public void setIs_bindphone(int is_bindphone) {
        this.is_bindphone = is_bindphone;
    }
}
