package com.talletia.sipphone.android;

/**
 * @details SipPhone状态
 */
public enum SipPhoneState {
    /**
     * 未初始化
     */
    NOT_READY,
    /**
     * 空闲
     */
    IDLE,
    /**
     * 振铃
     */
    RING,
    /**
     * 通话中
     */
    CALL
}
