/*
 * Holds the role data the game submits: a type code plus string fields for game, role, server,
 * agent and site. Every string field starts as "" and dataType as 0, so readers get those until
 * the game sets a value. SDK.submitExtraData keeps the latest instance for the activity pages and
 * hands it to the reports.
 */
package com.fendatro;

/**
 * Role data the game submits (jrtt LogReportSDK.submitExtendData, SDK.getActivityRoleData for UserCenterDialog URLs).
 */
public class UserExtraData {

    /**
     * Stays 0 until setDataType is called.
     */
    private int dataType;
    private String gameId = "";
    private String roleId = "";
    /**
     * Reached only as getRoldName/setRoldName, so renaming it means changing every caller.
     */
    private String roldName = "";
    private String roleLevel = "";
    private String serverId = "";
    private String serverName = "";
    private String agentId = "";
    private String siteId = "";

    public UserExtraData() {
    }

    /**
     * 2 = role created, 4 = level up; other values are not reported.
     */
    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoldName() {
        return roldName;
    }

    /**
     * Like every setter here, this stores null when given null, so the "" defaults hold only for
     * fields never set.
     */
    public void setRoldName(String roldName) {
        this.roldName = roldName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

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

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }
}
