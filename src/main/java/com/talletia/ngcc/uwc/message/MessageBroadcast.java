/*
 * Hands each Message to the listeners registered for its MessageType, kept in a concurrent map of
 * per-type Vectors. A listener registers for one type, or for every type except UNKNOWN. Removal
 * takes a handler out of each type list that holds it. dispose empties all lists and then the map,
 * after which broadcasts find no listeners.
 */
package com.talletia.ngcc.uwc.message;

import com.talletia.ngcc.uwc.logging.LogClass;
import com.talletia.sipphone.android.message.Message;
import com.talletia.sipphone.android.message.MessageType;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.Vector;

public class MessageBroadcast {
	private static String TAG = MessageBroadcast.class.getSimpleName();
	private Map<MessageType, Vector<OnMessageListener>> msgListers;

	public MessageBroadcast() {
		msgListers = new ConcurrentHashMap<MessageType, Vector<OnMessageListener>>();
		LogClass.getLogInstance().addLog(TAG, "UserSDK new MessageBroadcast");
	}

	public OnMessageListener addListener(MessageType type,
			OnMessageListener handler) {
		Vector<OnMessageListener> listers = msgListers.get(type);

		if (listers == null) {
			// A type's list is created on its first registration; adding the same handler twice
			// makes it run twice for each message.
			listers = new Vector<OnMessageListener>(1);
			msgListers.put(type, listers);
		}
		listers.add(handler);

		return handler;
	}

	public OnMessageListener addListener(OnMessageListener handler) {
		for (MessageType type : MessageType.values()) {
			if (!type.equals(MessageType.UNKNOWN))
				addListener(type, handler);
		}
		return handler;
	}

	public void removeListener(OnMessageListener handler) {

		MessageType type_ = null;
		for (MessageType type : msgListers.keySet()) {
			for (OnMessageListener handler_ : msgListers.get(type)) {
				if (handler_.equals(handler)) {
					type_ = type;
					break;
				}
			}
			if (type_ != null) {
				msgListers.get(type_).remove(handler);
			}
		}
	}

	public void broadcastMessage(Message msg) {
		if (msg == null || msg.getType() == null)
			return;

		if (!msgListers.containsKey(msg.getType()))
			return;
		// Iterates over a copy, so listeners that add or remove handlers during dispatch do not
		// disturb this loop. An exception from one listener is logged, and the remaining listeners
		// still run.
		for (OnMessageListener handler_ : new Vector<OnMessageListener>(msgListers.get(msg.getType()))) {
			try {
				handler_.onMessage(msg);
			} catch (Exception e) {
				LogClass.getLogInstance().addLog(TAG, "broadcastMessage Error! err:", e);
			}
		}
	}

	public void dispose() {

		for (MessageType type : msgListers.keySet()) {
			msgListers.get(type).clear();
		}

		msgListers.clear();
	}
}
