/*
 * Carries the integer operation result of an end-call response through a plain getter and setter.
 */
package com.talletia.ngcc.uwc.network;

/**
 * 取消外呼请求(EndCallEx)响应的业务内容
 */
public class EndCallResponseData {
    private int operresult;

    public int getOperresult() {
        return operresult;
    }

    public void setOperresult(int operresult) {
        this.operresult = operresult;
    }
}
