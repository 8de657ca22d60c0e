/*
 * Outer envelope for a response: result and content can be read back, while serverid, flowno and
 * msg have only setters here.
 */
package com.talletia.ngcc.uwc.network;

/**
 * MAGW接口响应的外层数据
 */
public class CallResponseData {
    /**
     * result is 0 until set.
     */
    private int result;
    private String serverid;
    private String flowno;
    private String msg;
    private String content;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public void setFlowno(String flowno) {
        this.flowno = flowno;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
