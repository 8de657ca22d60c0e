/*
 * Mutable holder for the business fields of an EndCallEx request, with a plain getter and setter
 * per field and no checks.
 */
package com.talletia.ngcc.uwc.network;

/**
 * 取消外呼请求(EndCallEx)的业务内容
 */
public class EndCallRequestData {
    private String sysAccount;
    private String usrAccount;
    /**
     * serviceKey and opertype default to 0 until set, and the three String fields default to null.
     */
    private int serviceKey;
    private String begincallflowno;
    private int opertype;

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

    public int getServiceKey() {
        return serviceKey;
    }

    public void setServiceKey(int serviceKey) {
        this.serviceKey = serviceKey;
    }

    public String getBegincallflowno() {
        return begincallflowno;
    }

    public void setBegincallflowno(String begincallflowno) {
        this.begincallflowno = begincallflowno;
    }

    public int getOpertype() {
        return opertype;
    }

    public void setOpertype(int opertype) {
        this.opertype = opertype;
    }
}
