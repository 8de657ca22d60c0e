// Stand-in for the native SIP engine that SipPhoneJNI loads (libsipphone with webrtc_aecm, webrtc_ns and zxlog): a
// Robolectric shadow of SipPhoneJNI (registered in src/test/resources/robolectric.properties, whose
// instrumentedPackages makes the library loads no-ops) answering its natives. SIPPhoneInitialize logs the account in
// at the SIP server it names (sipserver=host:port, from the WAS reply; the backend stand-in's /SIP/..., reached
// through the JVM's proxy settings); a poll thread then long-polls the server for the engine's events (login result,
// incoming call, connected, peer hang-up, INFO) and raises each through SipPhoneJNI.onMessage, as the native thread
// does. Answer, reject, hang-up, INFO and reset go to the server in order from one sender thread. A record file
// name set before a call is created under the file path once the call connects.
package device;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talletia.sipphone.android.jni.SipPhoneJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Implements(SipPhoneJNI.class)
public class SipEngine {

	private static final int CONNECTED = 1025;
	private static String server, account, session, filePath, recordFile;
	private static final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "sip-engine-sender");
		t.setDaemon(true);
		return t;
	});

	@Implementation
	protected static int SIPPhoneInintLog(String logPath) {
		return 0;
	}

	@Implementation
	protected static int SIPPhoneUninintLog() {
		return 0;
	}

	@Implementation
	protected static int SIPPhoneSetFilePath(String path) {
		filePath = path;
		return 0;
	}

	@Implementation
	protected static int SIPPhoneSetRecordFileName(String fileName) {
		recordFile = fileName;
		return 0;
	}

	/** userInfo: key=value|key=value… as SipPhone builds it */
	@Implementation
	protected static synchronized int SIPPhoneInitialize(String userInfo) {
		Map<String, String> param = new HashMap<String, String>();
		for (String pair : userInfo.split("\\|")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				param.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		String servers = param.get("sipserver");
		if (servers == null || servers.trim().isEmpty() || param.get("sipaccount") == null) {
			return -1;
		}
		final String address = "http://" + servers.split(",")[0].trim() + "/SIP/", sipAccount = param.get("sipaccount"),
				codec = param.get("codec");
		sender.execute(() -> {
			server = address;
			account = sipAccount;
			session = null;
			String mine = post("login", "codec", codec);
			if (mine != null) {
				session = mine;
				Thread poller = new Thread(() -> poll(mine), "sip-engine-events");
				poller.setDaemon(true);
				poller.start();
			}
		});
		return 0;
	}

	@Implementation
	protected static int SIPPhoneUnInit() {
		sender.execute(() -> {
			post("logout");
			session = null;
		});
		return 0;
	}

	@Implementation
	protected static int SIPPhoneAccept() {
		send("accept", "record", recordFile);
		return 0;
	}

	@Implementation
	protected static int SIPPhoneAcceptNegoType(int negoType) {
		return 0;
	}

	@Implementation
	protected static int SIPPhoneRejectCall() {
		send("reject");
		return 0;
	}

	@Implementation
	protected static int SIPPhoneHungupAndBye() {
		send("hangup");
		return 0;
	}

	@Implementation
	protected static int SIPPhoneSendInfo(String info) {
		send("info", "msg", info);
		return 0;
	}

	@Implementation
	protected static int SIPPhoneResetCall() {
		send("reset");
		return 0;
	}

	private static void send(final String command, final String... fields) {
		sender.execute(() -> post(command, fields));
	}

	/** 本会话的事件，直到登出或被新的登录替换 */
	private static void poll(String mine) {
		while (mine.equals(session)) {
			String reply = post("poll", "wait", "10000");
			if (reply == null) {
				return;
			}
			JSONArray events = JSON.parseArray(reply);
			for (int i = 0; i < events.size() && mine.equals(session); i++) {
				JSONObject event = events.getJSONObject(i);
				if (event.getIntValue("type") == CONNECTED && recordFile != null && filePath != null) {
					record(new File(filePath, recordFile));
				}
				SipPhoneJNI.onMessage(event.getIntValue("type"), event.getString("arg"));
			}
		}
	}

	private static void record(File file) {
		recordFile = null;
		try {
			file.getParentFile().mkdirs();
			file.createNewFile();
		} catch (IOException e) {
			System.err.println("sip engine: record " + file + ": " + e);
		}
	}

	/** POST 到 SIP 服务器，返回应答文字；失败或会话已被替换时为 null */
	private static String post(String command, String... fields) {
		if (server == null) {
			return null;
		}
		try {
			StringBuilder form = new StringBuilder("account=" + URLEncoder.encode(account, "UTF-8"));
			form.append("&session=").append(session == null ? "" : session);
			for (int i = 0; i + 1 < fields.length; i += 2) {
				if (fields[i + 1] != null) {
					form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
				}
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(server + command).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			if (conn.getResponseCode() != 200) {
				return null;
			}
			return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			System.err.println("sip engine: " + command + ": " + e);
			return null;
		}
	}
}
