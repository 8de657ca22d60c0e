package com.talletia.sipphone.android.message;

/**
 * Codes must match the numbers the native side passes to SipPhoneJNI.onMessage; declaration order
 * does not follow the codes.
 */
public enum MessageType {
	/**
	 * NOTIFY_INCOMING_CALL MessageType Arg Main Info
	 */
	NOTIFY_INCOMING_CALL(1007),
	/**
	 * NOTIFY_PEER_HANGUP MessageType
	 */
	NOTIFY_PEER_HANGUP(1006),
	/**
	 * NOTIFY_PEER_CANCELED MessageType
	 */
	NOTIFY_PEER_CANCELED(1026),
	/**
	 * NOTIFY_CONNECTED Changed MessageType
	 */
	NOTIFY_CONNECTED(1025),
	/**
	 * NOTIFY_CONNECTERR Changed MessageType
	 */
	NOTIFY_CONNECTERR(1027),
	/**
	 * NOTIFY_LOSS_PACKET MessageType
	 */
	NOTIFY_LOSS_PACKET(1045),
	/**
	 * START_MEDIA MessageType
	 */
	START_MEDIA(1047),
	/**
	 * CHANGE_MEDIA MessageType
	 */
	CHANGE_MEDIA(1048),
	/**
	 * STOP_MEDIA MessageType
	 */
	STOP_MEDIA(1049),
	/**
	 * NOTIFY_INFO_MSG MessageType
	 */
	NOTIFY_INFO_MSG(1050),
	
	/**
	 * NOTIFY_RESET MessageType
	 */
	NOTIFY_RESET(1051),
	
	/**
	 * NOTIFY_OPTION_TIMEOUT MessageType
	 */
	NOTIFY_OPTION_TIMEOUT(1052),
	/**
	 * NOTIFY_LOGIN_SUCC MessageType
	 */
	NOTIFY_LOGIN_SUCC(1001),

	/**
	 * NOTIFY_LOGIN_FAIL MessageType
	 */
	NOTIFY_LOGIN_FAIL(1002),
	/**
	 * STATE_CHANGED MessageType
	 */
	STATE_CHANGED(-1000),

	/**
	 * UNKNOWN
	 */
	UNKNOWN(0);

	private int type;

	public int getType() {
		return type;
	}

	/**
	 * Changes the code on a shared constant, which affects every caller and every later
	 * getMessageByType lookup.
	 */
	public void setType(int type) {
		this.type = type;
	}

	private MessageType(int type) {
		this.type = type;
	}

	/**
	 * Linear scan. Unmatched codes, including 0, give UNKNOWN, and if two constants share a code
	 * the one declared first wins.
	 */
	public static MessageType getMessageByType(int type) {
		MessageType msg = UNKNOWN;
		for (MessageType msg_ : MessageType.values()) {
			if(msg_.type==type){
				msg = msg_;
				break;
			}
		}
		return msg;	
	}
}
