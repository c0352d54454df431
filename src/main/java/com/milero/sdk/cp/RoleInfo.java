/*
 * Carries the game's current role as five fields that callers may reach either directly or through
 * the getters and setters. The string fields start as empty strings and roleLevel starts at 0, so
 * a field the game never sets reads as "" or 0, never null.
 */
package com.milero.sdk.cp;

/**
 * The game's current role; the bridge reads the public fields directly.
 */
public class RoleInfo {
    /**
     * Empty defaults let readers use the server and role strings without null checks until the
     * game assigns something else.
     */
    public String serverId = "";
    public String serverName = "";
    public String roleId = "";
    public String roleName = "";
    public int roleLevel;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }
}
