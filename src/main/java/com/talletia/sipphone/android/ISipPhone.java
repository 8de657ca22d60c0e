/*
 * Declares the voice SIP phone SDK's operations: log path setup, initialisation from a parameter
 * map, answering, hang-up, reject and reset, in-call info messages, recording, teardown, and a
 * state query returning SipPhoneState.
 */
package com.talletia.sipphone.android;

import java.util.Map;

/**
 * @details 手机端语音SDK接口
 */
public interface ISipPhone {

    void setLogPath(String szPath);

    void closeLogPath();

    int initSipPhone(Map<String, Object> initParam);

    void acceptCall();

    void hungupAndBye();

    void resetCall();

    void rejectCall();

    void setNegoType(int value);

    void unInitSipPhone();

    void sendInfoMsg(String szMsg);

    void setRecordFile(String fileName);

    void setFilePath(String value);

    void dispose();

    SipPhoneState getState();
}
