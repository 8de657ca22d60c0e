/*
 * Bridges Java and the native SIP phone library. A static block loads the native libraries once,
 * when the class is first used. The native methods pass commands down, and the native side calls
 * back into onMessage and onNativeCrashed. onMessage turns each numeric callback into a Message
 * and hands it to the shared MessageBroadcast, so handlers registered there receive native events.
 * onNativeCrashed takes its folder from LoggerFactory's settings, so LoggerFactory.init must have
 * run first.
 */
package com.talletia.sipphone.android.jni;

import com.talletia.sipphone.android.message.Message;
import com.talletia.sipphone.android.message.MessageBroadcast;
import com.talletia.sipphone.android.message.MessageType;
import com.talletia.sipphone.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SipPhoneJNI {
	private final static Logger LOG = LoggerFactory.getLogger(SipPhoneJNI.class
			.getName());

	static {
		LOG.info("Load libsipphone.so");
		// A load failure is logged, not rethrown, so the class still loads and a later native call
		// fails with UnsatisfiedLinkError.
		try {
			System.loadLibrary("webrtc_aecm");
			System.loadLibrary("webrtc_ns");
			System.loadLibrary("zxlog");
			System.loadLibrary("sipphone");
		} catch (Throwable e) {
			LOG.log(Level.SEVERE, "Load libsipphone.so failed", e);
		}
	};

	public static void onMessage(int msgType, String arg) {
		LOG.log(Level.INFO, String.format(
				"Receive JNI message type[%d], arg[%s]", msgType, arg));
		// A code with no matching MessageType becomes UNKNOWN and is still broadcast, so it
		// reaches only handlers registered for UNKNOWN by name.
		MessageType type = MessageType.getMessageByType(msgType);
		if (type.equals(MessageType.UNKNOWN)) {
			LOG.log(Level.WARNING, "Unkonwn message type");
		}
		Message msg = new Message(type, arg);
		MessageBroadcast broadCast = MessageBroadcast.getInstance();
		broadCast.broadcastMessage(msg);
	}

	public static void onNativeCrashed() {
		// getInitParameter returns null before LoggerFactory.init, so this line throws
		// NullPointerException in that case.
		String crashLogFile = LoggerFactory.getInitParameter().getPathName();

		new RuntimeException(
				"crashed here (native trace should follow after the Java trace)")
				.printStackTrace();

		new File(crashLogFile).mkdirs();
		
		crashLogFile += "/jnicrash.log";

		try {
			List<String> commandList = new ArrayList<String>();
			// Runs logcat to dump the last 2000 lines, timestamped, for every tag at every
			// priority, into jnicrash.log; exec starts the process and does not wait for it.
			commandList.add("logcat");
			commandList.add("-f");
			commandList.add(crashLogFile);
			commandList.add("-t");
			commandList.add("2000");
			commandList.add("-v");
			commandList.add("time");
			commandList.add("-s");
			commandList.add("*:V");

			Runtime.getRuntime().exec(
					commandList.toArray(new String[commandList.size()]));

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public native static int SIPPhoneInintLog(String logPath);

	public native static int SIPPhoneUninintLog();

	public native static int SIPPhoneSetFilePath(String filePath);

	public native static int SIPPhoneSetRecordFileName(String fileName);

	public native static int SIPPhoneInitialize(String userInfo);

	public native static int SIPPhoneUnInit();

	public native static int SIPPhoneAccept();

	public native static int SIPPhoneAcceptNegoType(int NegoType);

	public native static int SIPPhoneRejectCall();

	public native static int SIPPhoneHungupAndBye();

	public native static int SIPPhoneSendInfo(String phoneName);

	public native static int SIPPhoneResetCall();

}
