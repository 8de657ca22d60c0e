/*
 * Plain mutable holder for the business fields of a beginCallEx request. Each private field has a
 * getter and a setter that store and return it as is, with no validation, trimming or conversion.
 */
package com.talletia.ngcc.uwc.network;

/**
 * 外呼请求(beginCallEx)的业务内容
 */
public class BeginCallRequestData {
    private String sysAccount;
    private String usrAccount;
    private String sipPhoneNo;
    private String stNo;
    /**
     * The int fields default to 0 until set, so an unset value looks the same as an explicit 0.
     */
    private int serviceKey;
    private int mediaType;
    private int queueType;
    private int skillno;
    private int priority;
    private int operid;
    private int agtqtimeout;
    private int skillqtimeout;
    /**
     * The String fields stay null until their setters run.
     */
    private String userdata;
    private String fixuserdata;

    public String getSysAccount() {
        return sysAccount;
    }

    public void setSysAccount(String sysAccount) {
        this.sysAccount = sysAccount;
    }

    public String getUsrAccount() {
        return usrAccount;
    }

    public void setUsrAccount(String usrAccount) {
        this.usrAccount = usrAccount;
    }

    public String getSipPhoneNo() {
        return sipPhoneNo;
    }

    public void setSipPhoneNo(String sipPhoneNo) {
        this.sipPhoneNo = sipPhoneNo;
    }

    public String getStNo() {
        return stNo;
    }

    public void setStNo(String stNo) {
        this.stNo = stNo;
    }

    public int getServiceKey() {
        return serviceKey;
    }

    public void setServiceKey(int serviceKey) {
        this.serviceKey = serviceKey;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getQueueType() {
        return queueType;
    }

    public void setQueueType(int queueType) {
        this.queueType = queueType;
    }

    public int getSkillno() {
        return skillno;
    }

    public void setSkillno(int skillno) {
        this.skillno = skillno;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getOperid() {
        return operid;
    }

    public void setOperid(int operid) {
        this.operid = operid;
    }

    public int getAgtqtimeout() {
        return agtqtimeout;
    }

    public void setAgtqtimeout(int agtqtimeout) {
        this.agtqtimeout = agtqtimeout;
    }

    public int getSkillqtimeout() {
        return skillqtimeout;
    }

    public void setSkillqtimeout(int skillqtimeout) {
        this.skillqtimeout = skillqtimeout;
    }

    public String getUserdata() {
        return userdata;
    }

    public void setUserdata(String userdata) {
        this.userdata = userdata;
    }

    public String getFixuserdata() {
        return fixuserdata;
    }

    public void setFixuserdata(String fixuserdata) {
        this.fixuserdata = fixuserdata;
    }
}
