/*
 * Mutable holder for the business fields of a beginCallEx response, filled through its setters. Of
 * its seven fields, only vcid, qresult and operid have getters here.
 */
package com.talletia.ngcc.uwc.network;

/**
 * 外呼请求(beginCallEx)响应的业务内容
 */
public class BeginCallResponseData {
    private String callflowno;
    private int dialogid;
    private String sysaccount;
    private String usraccount;
    /**
     * vcid, qresult and operid default to 0 until set, so an unset value cannot be told from a
     * received 0.
     */
    private int vcid;
    private int qresult;
    private int operid;

    public void setCallflowno(String callflowno) {
        this.callflowno = callflowno;
    }

    public void setDialogid(int dialogid) {
        this.dialogid = dialogid;
    }

    public void setSysaccount(String sysaccount) {
        this.sysaccount = sysaccount;
    }

    public void setUsraccount(String usraccount) {
        this.usraccount = usraccount;
    }

    public int getVcid() {
        return vcid;
    }

    public void setVcid(int vcid) {
        this.vcid = vcid;
    }

    public int getQresult() {
        return qresult;
    }

    public void setQresult(int qresult) {
        this.qresult = qresult;
    }

    public int getOperid() {
        return operid;
    }

    public void setOperid(int operid) {
        this.operid = operid;
    }
}
