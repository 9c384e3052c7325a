/*
 * Holds the parameters of a scene configuration request as mutable strings, which the constructor
 * sets all at once and accessors read or replace one by one.
 */
package com.tencent.vasd.utils;

public class ScenesConfigRequest {

    /**
     * The fields are package-private, so code in this package can read them directly without going
     * through the accessors.
     */
    String scene;

    String gameId;
    String channelId;
    String openid;
    String did;
    String os;

    String seq;
    String token;

    //角色信息
    String role;
    String area;

    //--------Constructors--------

    public ScenesConfigRequest(String scene, String gameid, String channelid, String openid, String did, String os, String seq, String token, String role, String area) {
        // Each argument is stored as given and none is checked, so null is accepted for any field.
        this.scene = scene;
        this.gameId = gameid;
        this.channelId = channelid;
        this.openid = openid;
        this.did = did;
        this.os = os;
        this.seq = seq;
        this.token = token;
        this.role = role;
        this.area = area;
    }

    //--------getters & setters--------
    public String getScene() {
        return scene;
    }

    /**
     * Each setter replaces its single field without validation.
     */
    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameid) {
        this.gameId = gameid;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelid) {
        this.channelId = channelid;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

}
