/*
 * Outer envelope for a request: five String fields with plain getters and setters, stored without
 * checks.
 */
package com.talletia.ngcc.uwc.network;

/**
 * MAGW接口请求的外层数据：服务名、客户端代码、密码、流水号和业务内容
 */
public class CallRequestData {
    private String service;
    private String clientid;
    private String password;
    private String flowno;
    /**
     * The business payload travels as one string, so a content object must be turned into text
     * before setContent.
     */
    private String content;

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getClientid() {
        return clientid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFlowno() {
        return flowno;
    }

    public void setFlowno(String flowno) {
        this.flowno = flowno;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
