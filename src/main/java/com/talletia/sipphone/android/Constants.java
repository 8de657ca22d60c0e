/*
 * Native result codes and the key names of SIP settings. SipPhone uses szAccountPwd to mask the
 * password when it logs init parameters.
 */
package com.talletia.sipphone.android;

public interface Constants {
	
	/**
	 * SipPhone compares native results against VOIP_NO_ERR. initSipPhone returns VOIP_GENERAL_ERR
	 * when it refuses to run or when the native call throws.
	 */
	public static final int VOIP_NO_ERR 			= 0;
	public static final int VOIP_GENERAL_ERR 			= -1;
	
	String szSaveServer = "savesipserver";

	String szServerIPPort = "sipserver";

	String szAccountId = "sipaccount";

	String szAccountPwd = "sippassword";

	String szLocalIPAddr = "localipaddr";

	String szLocalMediaIPAddr = "szlocalmediaipaddr";

	String sipEncrypt = "sipEncrypt";

	String autoAnswer = "nautoanswer";

	String packetTime = "u8packettime";

	String registTimer = "u8registtimer";

	String rtpCheckTimer = "u8rtpCheckTimer";

	String szCodec = "codec";

	String szServerType = "servertype";

	String wLocalPort = "wlocalport";

	String wLocalMediaPort = "wlocalmediaport";

	String szLogPath = "szLogPath";

}
