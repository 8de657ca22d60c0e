package com.talletia.sipphone.android.message;

import java.util.EventListener;

/**
 * Receives the messages MessageBroadcast dispatches for the types it was added for.
 */
public interface MessageHandler extends EventListener {
	void onMessage(Message msg);
}
