/*
 * Single-method callback that receives one Message per delivery.
 */
package com.talletia.ngcc.uwc.message;

import com.talletia.sipphone.android.message.Message;

/**
 * UWC消息回调，由MessageBroadcast按消息类型分发
 */
public interface OnMessageListener {
	void onMessage(Message msg);
}
