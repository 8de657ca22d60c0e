/*
 * Returns a new SipPhone on every getInstance call, so instances are never shared.
 */
package com.talletia.sipphone.android;

/**
 * @details 创建SipPhone实例
 */
public class SipPhoneFactory implements ISipPhoneFactory {

    @Override
    public ISipPhone getInstance() {
        return new SipPhone();
    }
}
