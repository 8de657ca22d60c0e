/*
 * Process-wide registry that routes each Message to the handlers registered for its MessageType.
 * Each type has its own CopyOnWriteArrayList, so broadcastMessage iterates without holding the
 * lock while other threads add or remove handlers. Map access goes through synchronized methods.
 * Handlers run on the caller's thread in registration order, and an exception from one is logged
 * without stopping the rest.
 */
package com.talletia.sipphone.android.message;

import com.talletia.sipphone.logging.LoggerFactory;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageBroadcast {
	private static Logger LOG = LoggerFactory.getLogger(MessageBroadcast.class
			.getName());
	private static MessageBroadcast instance = null;
	private Map<MessageType, CopyOnWriteArrayList<MessageHandler>> map = new WeakHashMap<MessageType, CopyOnWriteArrayList<MessageHandler>>();

	private MessageBroadcast() {
	}

	public static synchronized MessageBroadcast getInstance() {
		if (instance == null) {
			LOG.log(Level.FINE, "SipPhoneJar new MessageBroadcast");
			instance = new MessageBroadcast();
		}
		return instance;
	}

	public synchronized MessageHandler addListener(MessageType type, MessageHandler handler) {
		if (!map.containsKey(type)) {
			map.put(type, new CopyOnWriteArrayList<MessageHandler>());
		}
		// The list does not reject duplicates, so a handler added twice for a type receives each
		// message twice.
		map.get(type).add(handler);
		return handler;
	}

	/**
	 * addListener,add all type handler
	 */
	public MessageHandler addListener(MessageHandler handler) {
		// add handler for all type
		for (MessageType type : MessageType.values()) {
			// UNKNOWN is skipped, so a handler added for all types never sees messages with
			// unrecognised codes.
			if (!type.equals(MessageType.UNKNOWN)) {
				addListener(type, handler);
			}
		}
		return handler;
	}

	public synchronized void removeListener(MessageHandler handler) {
		MessageType type_ = null;
		// Looks through every type's list and removes the handler from each list that holds it.
		for (MessageType type : map.keySet()) {
			for (MessageHandler handler_ : map.get(type)) {
				if (handler_.equals(handler)) {
					type_ = type;
					break;
				}
			}

			if (type_ != null) {
				map.get(type_).remove(handler);
			}
		}
	}

	public void broadcastMessage(Message msg) {
		if (msg == null || msg.getType() == null)
			return;
		// containsType and getHandlers take the lock separately; if dispose runs in between,
		// getHandlers returns null, which the check below covers.
		if (containsType(msg.getType())) {

			CopyOnWriteArrayList<MessageHandler> typeHandler = getHandlers(msg
					.getType());
			if (typeHandler != null) {
				for (MessageHandler handler_ : typeHandler) {
					try {
						handler_.onMessage(msg);
						LOG.log(Level.FINE, String.format("broadcastMessage msg: %d", msg.getType().getType()));
					} catch(Exception e){
						LOG.log(Level.SEVERE, "broadcastMessage Error! err:", e);
					}
				}
			}
		}
	}

	private synchronized boolean containsType(MessageType type) {
		return map.containsKey(type);
	}

	private synchronized CopyOnWriteArrayList<MessageHandler> getHandlers(MessageType type) {
		return map.get(type);
	}

	/**
	 * Clearing each list leaves a broadcast that is already iterating on its snapshot. The fresh
	 * empty map means every handler must be registered again afterwards.
	 */
	public synchronized void dispose() {
		for (MessageType type : map.keySet()) {
			map.get(type).clear();
		}
		map.clear();
		map = null;
		map = new WeakHashMap<MessageType, CopyOnWriteArrayList<MessageHandler>>();
	}
}
