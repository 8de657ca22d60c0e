/*
 * Single factory method through which callers obtain an ISipPhone.
 */
package com.talletia.sipphone.android;

/**
 * @details 手机端语音SDK实例工厂接口
 */
public interface ISipPhoneFactory {

    ISipPhone getInstance();
}
