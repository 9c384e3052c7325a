/*
 * One log record: timestamp, level, source file, line and function, scene number, message text,
 * and the strings pid, uid, did, os and role. The constructor fills all twelve fields. Each field
 * has a plain getter and setter, so any field can change after construction. Nothing here checks
 * or formats the values.
 */
package com.tencent.vasd.entities;

public class LogEntity {
    private long timeStamp;
    private String level;
    private String file;
    /**
     * Stored as a String, not an int, so callers pass the line as text.
     */
    private String line;
    private String function;
    /**
     * The only int field; every identifier after message is a String.
     */
    private int scene;
    private String message;
    private String pid;
    private String uid;
    private String did;
    private String os;
    private String role;

    /**
     * Arguments are taken by position in field order. Ten of the twelve are Strings, so swapping
     * two of them, for example uid and did, still compiles and silently stores them in the wrong
     * fields.
     */
    public LogEntity(long timeStamp,String level,String file,String line,String function,int scene,String message,String pid,String uid,String did,String os,String role)
    {
        this.timeStamp = timeStamp;
        this.level = level;
        this.file = file;
        this.line = line;
        this.function = function;
        this.scene = scene;
        this.message = message;
        this.pid = pid;
        this.uid = uid;
        this.did = did;
        this.os = os;
        this.role = role;
    }

    public String getDid() {
        return did;
    }

    public String getFile() {
        return file;
    }

    public String getFunction() {
        return function;
    }

    public String getLevel() {
        return level;
    }

    public String getLine() {
        return line;
    }

    public String getMessage() {
        return message;
    }

    public String getOs() {
        return os;
    }

    public String getPid() {
        return pid;
    }

    public String getRole() {
        return role;
    }

    public int getScene() {
        return scene;
    }

    /**
     * Returns the value exactly as it was stored; nothing converts it or checks its unit.
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    public String getUid() {
        return uid;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
