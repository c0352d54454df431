/*
 * Holds the SDK's in-memory login state: the current UserInfo and a loggedOut flag. Tokens go to
 * SpUtil under "key_token", and account records go to the AccountDao given to setSessionStorage.
 * saveToken clears the flag and logout sets it, so isLoggedOut reflects whichever of the two ran
 * last. Every store method except getAccountList needs setSessionStorage to have run first.
 */
package com.milero.sdk.account;

import com.milero.sdk.bean.UserInfo;
import com.milero.sdk.db.AccountDao;
import com.milero.sdk.helper.SpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 管理当前SDK中的用户登录状态，登录信息等
 */
public class SessionManager {
    private static SessionManager instance = null;
    private String account;
    private UserInfo userInfo;
    private AccountDao sessionStore;
    private boolean loggedOut = false;

    /**
     * The whole method is synchronized, so concurrent first calls share one instance.
     */
    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public void init() {

    }

    public void saveToken(String token) {
        // A new token counts as logged in again, even before setUserInfo runs.
        loggedOut = false;
        SpUtil.putString("key_token", token);
    }

    public String getPassword(String account) {
        return sessionStore.getPassword(account);
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setSessionStorage(AccountDao sessionStorage) {
        this.sessionStore = sessionStorage;
    }

    public void clearPassword(String fallbackName, String accountName) {
        sessionStore.clearPassword(fallbackName, accountName);
    }

    /**
     * 保存帐号信息
     */
    public void saveLoginRecord(String user_id, String account, String password, String session_id, String nickname, int is_guest) {
        // Adds the current time in whole seconds as the record's timestamp.
        sessionStore.saveAccount(user_id, account, password, session_id, nickname, is_guest, (int)(System.currentTimeMillis() / 1000));
    }

    public List<Map<String, String>> getRecords() {
        return sessionStore.getRecentAccounts();
    }

    public List<String> getAccountList() {
        // Before a store is set, each call returns a new empty list.
        if (sessionStore == null) {
            return new ArrayList<>();
        }
        return sessionStore.getRecentAccountNames();
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUserId() {
        if (userInfo != null) {
            return userInfo.getUser_id();
        } else {
            // Returns an empty string when there is no user, for example after logout.
            return "";
        }
    }

    public UserInfo getUserInfo() {
        if (userInfo == null) {
            return null;
        } else {
            return userInfo;
        }
    }

    public boolean isLoggedOut() {
        return loggedOut;
    }

    public void logout() {
        // Leaves the token saved in SpUtil in place.
        userInfo = null;
        loggedOut = true;
    }
}
