// Stand-in for the video-call servers (host 203.0.113.20), part of BackendServer; state under "video":
// - WAS  GET /WAS/uwc?vcid&uid&type(0 register, 1 unregister)&mac&version&sipencrypt -> <response><result>..
//   with the terminal's number (stch, strh, tel), the SIP server, the snapshot path (as RegisterPhoneToWAS reads it).
// - MAGW POST /MAGW/services/UwcService, SOAP 1.1 NGCCServiceRequest (service beginCallEx / EndCallEx, passwd =
//   MD5(password + flowno), content = <in>..</in>) -> NGCCServiceResponse with <out>..</out> in content.
// - SIP  /SIP/<command>?account&session: the SIP server that the WAS reply names; the SIP engine stand-in
//   (stubs/device) logs in, long-polls its events (/SIP/poll -> [{"type","arg"}]) and sends accept, reject, hangup,
//   info, reset, logout. The agents' seats: /SIP/agent/<call|hangup|info|status>?terminal(uid or SIP account)&agent.
// - the snapshot upload POST /snapshot/upload?vcid&date (multipart field file) and the survey actions
//   protectVideoConnect / checkQueueData (hooked in SurveyService).
// A call back for beginCallEx rings the terminal from the access code; answered, it queues until a free agent takes
// it (second CONNECTED) and the case named in userdata (vcid^skill^caseNo^..) becomes caseStatus 1, 连线成功;
// beginCallEx answers then: 999 taken, 1004 cancelled by EndCallEx, 1003 terminal hung up,
// 2 queue timeout (skillqtimeout, at most 60 s), 3 no agent on duty, 1002 terminal not logged in to SIP.
package backend;

import static backend.BackendServer.now;
import static backend.BackendServer.obj;
import static backend.BackendServer.state;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class VideoService {

	static final int INCOMING_CALL = 1007, PEER_HANGUP = 1006, CONNECTED = 1025, INFO_MSG = 1050, LOGIN_SUCC = 1001,
			LOGIN_FAIL = 1002;
	/** SIP 账号 -> 待取的事件 */
	static final Map<String, List<JSONObject>> events = new HashMap<String, List<JSONObject>>();
	static int sessions;

	/** 本服务的路径返回 true */
	static boolean handle(HttpExchange ex, String path, byte[] body) throws Exception {
		if (path.startsWith("/WAS/")) {
			BackendServer.send(ex, 200, "text/xml;charset=UTF-8", was(BackendServer.form(ex, body)).getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/MAGW/")) {
			BackendServer.send(ex, 200, "text/xml;charset=UTF-8", magw(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/SIP/agent/")) {
			agent(ex, path.substring("/SIP/agent/".length()), BackendServer.form(ex, body));
		} else if (path.startsWith("/SIP/")) {
			sip(ex, path.substring("/SIP/".length()), BackendServer.form(ex, body));
		} else if (path.startsWith("/snapshot/")) {
			snapshot(ex, BackendServer.form(ex, new byte[0]), BackendServer.part(BackendServer.multipart(ex, body), "file"));
		} else {
			return false;
		}
		return true;
	}

	static JSONObject video() {
		return state.getJSONObject("video");
	}

	static JSONArray list(String key) {
		if (video().getJSONArray(key) == null) {
			video().put(key, new JSONArray());
		}
		return video().getJSONArray(key);
	}

	static JSONObject find(String key, String field, String value) {
		for (Object o : list(key)) {
			if (value != null && value.equals(((JSONObject) o).getString(field))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** 按 uid、SIP 账号或号码找终端 */
	static JSONObject terminal(String id) {
		for (String field : new String[] { "uid", "sipAccount", "phoneNum" }) {
			JSONObject t = find("terminals", field, id);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** 终端正在进行（振铃、回呼、排队、通话）的呼叫 */
	static JSONObject activeCall(String account) {
		JSONObject active = null;
		for (Object o : list("calls")) {
			JSONObject c = (JSONObject) o;
			if (c.getString("terminal").equals(account) && in(c, "ringing", "calling-back", "queued", "talking")) {
				active = c;
			}
		}
		return active;
	}

	static boolean in(JSONObject call, String... states) {
		return java.util.Arrays.asList(states).contains(call.getString("state"));
	}

	static void push(String account, int type, String arg) {
		if (!events.containsKey(account)) {
			events.put(account, new ArrayList<JSONObject>());
		}
		events.get(account).add(obj("type", type, "arg", arg));
		state.notifyAll();
	}

	/** 呼叫结束：记下原因，坐席空闲 */
	static void end(JSONObject call, String newState, String by) {
		call.put("state", newState);
		call.put("endedBy", by);
		call.put("endTime", now());
		JSONObject agent = find("agents", "agentId", call.getString("agentId"));
		if (agent != null && "busy".equals(agent.getString("status"))) {
			agent.put("status", "free");
		}
		state.notifyAll();
	}

	/** 排队中的呼叫由一个空闲坐席接起 */
	static void takeIfQueued(JSONObject call) {
		if (!"queued".equals(call.getString("state"))) {
			return;
		}
		for (Object o : list("agents")) {
			JSONObject agent = (JSONObject) o;
			if ("free".equals(agent.getString("status"))) {
				agent.put("status", "busy");
				call.put("agentId", agent.getString("agentId"));
				call.put("state", "talking");
				call.put("answerTime", now());
				// userdata：vcid^技能组^案件号^…，案件记为连线成功（1）
				String[] data = call.getString("userdata").split("\\^");
				JSONObject kase = data.length > 2 ? BackendServer.find("cases", "caseNo", data[2]) : null;
				if (kase != null) {
					kase.put("caseStatus", 1);
				}
				push(call.getString("terminal"), CONNECTED, call.getString("mediaType"));
				return;
			}
		}
	}

	static String was(Map<String, String> q) {
		String uid = q.get("uid");
		// uid 是查勘员的登录手机号
		JSONObject user = BackendServer.find("users", "mobile", uid);
		JSONObject t = terminal(uid);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
		if (user == null || user.getJSONObject("survey") == null || (t == null && "1".equals(q.get("type")))) {
			return xml.append("<result>1</result></response>").toString();
		}
		if ("1".equals(q.get("type"))) {
			t.put("registered", false);
			t.put("unregisterTime", now());
			return xml.append("<result>0</result></response>").toString();
		}
		JSONObject numbering = video().getJSONObject("numbering");
		if (t == null) {
			String tel = numbering.getString("nextTel");
			numbering.put("nextTel", String.valueOf(Long.parseLong(tel) + 1));
			t = obj("uid", uid, "stch", numbering.getString("stch"), "strh", numbering.getString("strh"), "tel", tel,
					"sipAccount", numbering.getString("strh") + tel, "phoneNum", numbering.getString("stch") + numbering.getString("strh") + tel);
			list("terminals").add(t);
		}
		t.put("vcid", q.get("vcid"));
		t.put("mac", q.get("mac"));
		t.put("version", q.get("version"));
		t.put("sipEncrypt", q.get("sipencrypt"));
		t.put("registered", true);
		t.put("registerTime", now());
		return xml.append("<result>0</result><stch>").append(t.getString("stch")).append("</stch><strh>").append(t.getString("strh"))
				.append("</strh><tel>").append(t.getString("tel")).append("</tel><sipserver>").append(video().getString("sipServer"))
				.append("</sipserver><u8registtimer>20</u8registtimer><savesipserver>0</savesipserver><snapshotpath>")
				.append(video().getString("snapshotPath")).append("</snapshotpath></response>").toString();
	}

	/** 元素 name（任意前缀）的文字，CDATA 取其内容 */
	static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<(\\w+:)?" + name + ">(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?</(\\w+:)?" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(2) : "";
	}

	static String md5(String text) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
	}

	static String magw(String soap) throws Exception {
		JSONObject magw = video().getJSONObject("magw");
		String service = tag(soap, "service"), flowno = tag(soap, "flowno"), content = tag(soap, "content"), out = "";
		int result = 1;
		String msg = "成功";
		if (!magw.getString("clientid").equals(tag(soap, "clientid"))
				|| !md5(magw.getString("password") + flowno).equalsIgnoreCase(tag(soap, "passwd"))) {
			result = 0;
			msg = "鉴权失败";
		} else if ("beginCallEx".equals(service)) {
			out = beginCall(flowno, content);
		} else if ("EndCallEx".equals(service)) {
			out = endCall(content);
		} else {
			result = 0;
			msg = "不支持的服务：" + service;
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:tem=\"http://tempuri.org/\"><soapenv:Body><tem:NGCCServiceResponse><tem:NGCCServiceRes><tem:result>" + result
				+ "</tem:result><tem:serverid>" + magw.getString("serverid") + "</tem:serverid><tem:flowno>" + flowno + "</tem:flowno><tem:msg>"
				+ msg + "</tem:msg><tem:content><![CDATA[" + out + "]]></tem:content></tem:NGCCServiceRes></tem:NGCCServiceResponse>"
				+ "</soapenv:Body></soapenv:Envelope>";
	}

	static String beginCall(String flowno, String in) throws Exception {
		String account = tag(in, "sipphoneno");
		JSONObject t = terminal(account);
		JSONObject call = obj("callId", String.valueOf(list("calls").size() + 1), "direction", "out", "flowno", flowno,
				"terminal", account, "uid", tag(in, "usraccount"), "sysaccount", tag(in, "sysaccount"), "servicekey", tag(in, "servicekey"),
				"skillno", tag(in, "skillno"), "priority", tag(in, "priority"), "userdata", tag(in, "userdata"),
				"fixuserdata", tag(in, "fixuserdata"), "requestTime", now(), "infoToTerminal", new JSONArray(),
				"infoFromTerminal", new JSONArray());
		int onDuty = 0;
		for (Object o : list("agents")) {
			onDuty += "offline".equals(((JSONObject) o).getString("status")) ? 0 : 1;
		}
		int qresult;
		list("calls").add(call);
		if (t == null || !t.getBooleanValue("sipOnline")) {
			call.put("state", "refused");
			qresult = 1002;
		} else if (onDuty == 0) {
			call.put("state", "refused");
			qresult = 3;
		} else {
			call.put("state", "calling-back");
			call.put("mediaType", t.getString("mediaType"));
			push(account, INCOMING_CALL, call.getString("sysaccount"));
			int timeout = tag(in, "skillqtimeout").isEmpty() ? 60 : Math.min(60, Integer.parseInt(tag(in, "skillqtimeout")));
			long end = System.currentTimeMillis() + timeout * 1000L;
			while (System.currentTimeMillis() < end) {
				// 测试可能整体换掉了 state，按流水号重新找
				call = find("calls", "flowno", flowno);
				takeIfQueued(call);
				if (!in(call, "calling-back", "queued")) {
					break;
				}
				state.wait(500);
			}
			String s = call.getString("state");
			qresult = "talking".equals(s) ? 999 : "cancelled".equals(s) ? 1004 : "ended".equals(s) ? 1003 : 2;
			if (qresult == 2) {
				end(call, "timeout", "magw");
			}
		}
		call.put("qresult", qresult);
		return "<out><callflowno>CF" + flowno + "</callflowno><dialogid>" + call.getString("callId") + "</dialogid><sysaccount>"
				+ call.getString("sysaccount") + "</sysaccount><usraccount>" + call.getString("uid") + "</usraccount><vcid>"
				+ (t == null ? "0" : t.getString("vcid")) + "</vcid><qresult>" + qresult + "</qresult><operid>0</operid></out>";
	}

	/** 取消尚未接通坐席的呼叫：0 已取消，1 已接通或已结束 */
	static String endCall(String in) {
		JSONObject call = find("calls", "flowno", tag(in, "begincallflowno"));
		int operresult = 1;
		if (call != null && in(call, "calling-back", "queued")) {
			end(call, "cancelled", "terminal");
			operresult = 0;
		}
		return "<out><operresult>" + operresult + "</operresult></out>";
	}

	static void sip(HttpExchange ex, String command, Map<String, String> q) throws Exception {
		String account = q.get("account");
		JSONObject t = terminal(account);
		if (t == null) {
			BackendServer.send(ex, 404, "text/plain", "no terminal".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if ("login".equals(command)) {
			// 终端重新登录：旧会话的通话已不在
			JSONObject stale = activeCall(account);
			if (stale != null) {
				end(stale, "ended", "terminal");
			}
			events.remove(account);
			boolean ok = t.getBooleanValue("registered");
			t.put("sipOnline", ok);
			t.put("session", String.valueOf(++sessions));
			t.put("sipLoginTime", now());
			// 终端报 H264 时通话为视频（2），否则语音（1）
			t.put("mediaType", String.valueOf(q.get("codec")).contains("H264") ? "2" : "1");
			push(account, ok ? LOGIN_SUCC : LOGIN_FAIL, "");
			BackendServer.send(ex, 200, "text/plain", t.getString("session").getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (!q.get("session").equals(t.getString("session"))) {
			BackendServer.send(ex, 409, "text/plain", "session replaced".getBytes(StandardCharsets.UTF_8));
			return;
		}
		JSONObject call = activeCall(account);
		switch (command) {
		case "poll":
			long end = System.currentTimeMillis() + Long.parseLong(q.get("wait"));
			while ((!events.containsKey(account) || events.get(account).isEmpty()) && System.currentTimeMillis() < end
					&& q.get("session").equals(t.getString("session"))) {
				state.wait(Math.max(1, end - System.currentTimeMillis()));
			}
			if (!q.get("session").equals(t.getString("session"))) {
				BackendServer.send(ex, 409, "text/plain", "session replaced".getBytes(StandardCharsets.UTF_8));
				return;
			}
			List<JSONObject> pending = events.remove(account);
			BackendServer.sendJson(ex, 200, pending == null ? new JSONArray() : pending);
			return;
		case "accept":
			if (call != null && "ringing".equals(call.getString("state"))) {
				call.put("state", "talking");
				call.put("answerTime", now());
			} else if (call != null && "calling-back".equals(call.getString("state"))) {
				call.put("state", "queued");
			} else {
				break;
			}
			if (q.get("record") != null) {
				call.put("recordFile", q.get("record"));
			}
			push(account, CONNECTED, call.getString("mediaType"));
			break;
		case "reject":
		case "hangup":
		case "reset":
			if (call != null) {
				end(call, "reject".equals(command) ? "rejected" : "ended", "terminal");
			}
			break;
		case "info":
			if (call != null) {
				call.getJSONArray("infoFromTerminal").add(q.get("msg"));
			}
			break;
		case "logout":
			t.put("sipOnline", false);
			t.put("session", null);
			events.remove(account);
			if (call != null) {
				end(call, "ended", "terminal");
			}
			state.notifyAll();
			break;
		default:
			BackendServer.send(ex, 404, "text/plain", ("no command " + command).getBytes(StandardCharsets.UTF_8));
			return;
		}
		BackendServer.send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
	}

	/** 坐席（测试）一方：向终端呼叫、挂机、发 INFO 命令，设坐席状态 */
	static void agent(HttpExchange ex, String action, Map<String, String> q) throws Exception {
		JSONObject agent = q.containsKey("agent") ? find("agents", "agentId", q.get("agent")) : list("agents").getJSONObject(0);
		JSONObject t = terminal(q.get("terminal"));
		JSONObject call = t == null ? null : activeCall(t.getString("sipAccount"));
		String error = null;
		if ("status".equals(action)) {
			agent.put("status", q.get("status"));
			state.notifyAll();
		} else if (t == null || !t.getBooleanValue("sipOnline")) {
			error = "终端未登录";
		} else if ("call".equals(action)) {
			if (call != null || !"free".equals(agent.getString("status"))) {
				error = "终端或坐席忙";
			} else {
				call = obj("callId", String.valueOf(list("calls").size() + 1), "direction", "in", "terminal", t.getString("sipAccount"),
						"uid", t.getString("uid"), "agentId", agent.getString("agentId"), "mediaType", t.getString("mediaType"),
						"state", "ringing", "requestTime", now(), "infoToTerminal", new JSONArray(), "infoFromTerminal", new JSONArray());
				list("calls").add(call);
				agent.put("status", "busy");
				push(t.getString("sipAccount"), INCOMING_CALL, agent.getString("agentId"));
			}
		} else if (call == null || !in(call, "ringing", "talking")) {
			error = "没有通话";
		} else if ("hangup".equals(action)) {
			end(call, "ended", "agent");
			push(t.getString("sipAccount"), PEER_HANGUP, "");
		} else if ("info".equals(action)) {
			call.getJSONArray("infoToTerminal").add(q.get("msg"));
			push(t.getString("sipAccount"), INFO_MSG, "VCID=" + t.getString("vcid") + ";AGTID=" + call.getString("agentId") + ";INFOMSG=" + q.get("msg"));
		}
		if (error != null) {
			BackendServer.send(ex, 409, "text/plain;charset=UTF-8", error.getBytes(StandardCharsets.UTF_8));
		} else {
			BackendServer.sendJson(ex, 200, "status".equals(action) ? agent : call);
		}
	}

	static void snapshot(HttpExchange ex, Map<String, String> q, BackendServer.Part file) throws Exception {
		if (file == null || file.data.length == 0) {
			BackendServer.send(ex, 400, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
			return;
		}
		list("snapshots").add(obj("vcid", q.get("vcid"), "date", q.get("date"), "file", file.filename, "size", file.data.length,
				"uploadTime", now()));
		BackendServer.send(ex, 200, "text/plain", "0".getBytes(StandardCharsets.UTF_8));
	}

	/** protectVideoConnect.action：记下用户的视频终端号 */
	static JSONObject protect(JSONObject in) {
		JSONObject t = terminal(in.getString("phoneNo"));
		if (t == null || !t.getString("phoneNum").equals(in.getString("terminalID"))) {
			return SurveyService.result("0", "终端未注册");
		}
		t.put("terminalID", in.getString("terminalID"));
		t.put("protectTime", now());
		return SurveyService.result("1", "保存成功");
	}

	/** checkQueueData.action：排在 phoneNo 前面的人数与预计等待秒数 */
	static JSONObject queue(JSONObject in) {
		int queued = 0;
		for (Object o : list("calls")) {
			JSONObject call = (JSONObject) o;
			queued += in(call, "calling-back", "queued") && !call.getString("uid").equals(in.getString("phoneNo")) ? 1 : 0;
		}
		JSONObject r = SurveyService.result("1", "成功");
		r.put("queuecnt", String.valueOf(queued));
		r.put("forecast", String.valueOf(queued * video().getIntValue("secondsPerCall")));
		return r;
	}
}
