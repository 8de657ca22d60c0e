package com.renrato.app.web.httpshell;

public interface OnRespListener {

    /**
     * When http protocol complete, the callback will be raised
     *
     * @param result result code
     * @param msg    message description
     */
    void onResp(int result, String data, String msg);
}
