/*
 * Carries one event, a MessageType plus a raw string argument, and parses that argument on demand
 * into key/value pairs. The argument is split on '|' into entries and each entry on '='. Keys are
 * trimmed and lowercased, so lookups through getArgValueAsString and getArgValueAsInt ignore case.
 * Each lookup parses the whole string again.
 */
package com.talletia.sipphone.android.message;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Message extends EventObject {
	private static final long serialVersionUID = 1756879805990335755L;
	private String arg = null;
	private MessageType type = null;

	public String getArg() {
		return arg;
	}

	public MessageType getType() {
		return type;
	}

	public Message(MessageType type, String arg) {
		// Without an explicit source, the MessageBroadcast singleton is the event source.
		super(MessageBroadcast.getInstance());
		this.arg = arg;
		this.type = type;
	}

	public Message(Object source, MessageType type, String arg) {
		super(source);
		this.arg = arg;
		this.type = type;
	}

	public Map<String, String> getArgPair() {
		// 使用|作为分隔符,扩展使用,
		Map<String, String> param = new HashMap<String, String>();
		if (arg != null && !arg.trim().equals("")) {
			// Example: " Name=Bob | port = 5060|x" gives {name=Bob, port=5060}. "x" and any entry
			// whose value contains '=' are dropped, and a later duplicate key overwrites an
			// earlier one.
			String[] paramPairArr = arg.split("\\|");
			for (String s : paramPairArr) {
				String[] param_ = s.split("=");
				if (param_.length == 2) {
					param.put(param_[0].trim().toLowerCase(Locale.ENGLISH),
							param_[1].trim());
				}
			}
		} else {
			// A blank or null argument yields null rather than an empty map, so callers must check
			// for it.
			param = null;
		}
		return param;
	}

	public String getArgValueAsString(String key, String nullValue) {
		if (key == null) {
			return nullValue;
		}
		key = key.trim().toLowerCase(Locale.ENGLISH);
		Map<String, String> param = getArgPair();
		if(param == null){
			return nullValue;
		}
		nullValue = param.containsKey(key) ? param.get(key) : nullValue;
		return nullValue;
	}

	public int getArgValueAsInt(String key, int nullValue) {
		if (key == null) {
			return nullValue;
		}
		key = key.trim().toLowerCase(Locale.ENGLISH);
		Map<String, String> param = getArgPair();
		if(param == null){
			return nullValue;
		}
		String value = (null != param && param.containsKey(key)) ? param.get(key) : null;
		int result = nullValue;
		
		if (value != null) {
			try {
				// An unparseable value prints its stack trace and the default nullValue is
				// returned.
				result = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
