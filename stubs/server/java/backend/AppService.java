// Stand-in for appService, the agent backend (hosts 203.0.113.10 and 203.0.113.13, same API), part of BackendServer.
// Requests: POST {"requestMessage": TestDES(postKey, envelope), "sign": MD5(postKey + envelope)}; the envelope holds
// platType, deviceId, deviceType, sysVsrsion, userToken, versionName and requestObject. Replies: plain
// {"resultCode":"1"|"0","errorMessage":..,"responseObject":..} as BusinessManager.CheckResult reads it
// (queryAreaList answers a bare array). Head images travel as multipart and are kept per user in memory.
package backend;

import static backend.BackendServer.find;
import static backend.BackendServer.list;
import static backend.BackendServer.now;
import static backend.BackendServer.obj;
import static backend.BackendServer.state;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renrato.app.util.MD5;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class AppService {

	/** userId -> 头像图片 */
	static final Map<String, byte[]> headImages = new HashMap<String, byte[]>();
	/** 无 userId 的图片上传，下标+1 为 fileId */
	static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	static final SecureRandom random = new SecureRandom();

	static void handle(HttpExchange ex, String name, byte[] body) throws Exception {
		switch (name) {
		case "download/app.apk":
			BackendServer.send(ex, 200, "application/vnd.android.package-archive", apk());
			return;
		case "getHeadImage":
			byte[] image = headImages.get(BackendServer.form(ex, new byte[0]).get("userId"));
			if (image == null) {
				BackendServer.send(ex, 404, "text/plain", "no head image".getBytes(StandardCharsets.UTF_8));
			} else {
				BackendServer.send(ex, 200, imageType(image), image);
			}
			return;
		case "mallPic":
			MallService.picture(ex);
			return;
		case "carouselPicture":
		case "carouselPage":
			HomeService.carousel(ex, name.equals("carouselPage"));
			return;
		case "uploadHeadImage":
			BackendServer.sendJson(ex, 200, uploadHeadImage(ex, BackendServer.multipart(ex, body)));
			return;
		}
		if (ex.getRequestMethod().equals("GET") && OrderService.page(ex, name)) {
			return;
		}
		String key = state.getString("postKey");
		JSONObject env;
		try {
			JSONObject post = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
			String envelope = decode(key, post.getString("requestMessage"));
			if (!new MD5().getMD5ofStr(key + envelope).equalsIgnoreCase(post.getString("sign"))) {
				BackendServer.sendJson(ex, 200, fail("签名校验失败"));
				return;
			}
			env = JSON.parseObject(envelope);
		} catch (Exception e) {
			BackendServer.sendJson(ex, 200, fail("请求报文无法解析"));
			return;
		}
		JSONObject req = env.getJSONObject("requestObject") == null ? new JSONObject() : env.getJSONObject("requestObject");
		Object reply;
		switch (name) {
		case "queryApp":
			reply = queryApp(ex);
			break;
		case "queryAreaList":
			reply = list("areas");
			break;
		case "loginInfo":
			reply = login(env, req);
			break;
		case "queryUserName":
			reply = queryUserName(req);
			break;
		case "identifyingAsk":
			reply = identifyingAsk(req);
			break;
		case "addUserInfo":
			reply = addUserInfo(req);
			break;
		case "changePassword":
			reply = setPassword(req, "password", "1".equals(req.getString("type")));
			break;
		case "user/exchangePwdEdit":
			reply = setPassword(req, "exchangePassword", "0".equals(req.getString("type")));
			break;
		case "queryUserInfo":
			reply = queryUserInfo(req);
			break;
		case "messageAttestation":
			reply = editUser(req, true);
			break;
		case "user/editUserInfo":
			reply = editUser(req, false);
			break;
		case "queryIntegralStore":
			reply = MallService.store(ex);
			break;
		case "queryIntegralExchange":
			reply = MallService.exchange(req);
			break;
		case "addToCart":
			reply = MallService.addToCart(req);
			break;
		case "queryAddress":
			reply = MallService.queryAddress(req);
			break;
		case "saveAddress":
			reply = MallService.saveAddress(req);
			break;
		case "deleteAddress":
			reply = MallService.deleteAddress(req);
			break;
		case "addUserFeedback":
			reply = MallService.feedback(req);
			break;
		case "queryCarouselFigure":
			reply = HomeService.queryCarouselFigure(ex, req);
			break;
		case "queryDailyTasks":
			reply = HomeService.queryDailyTasks(req);
			break;
		case "queryRank":
			reply = HomeService.queryRank();
			break;
		case "queryIntegralDetail":
			reply = HomeService.queryIntegralDetail(req);
			break;
		case "queryProductlist":
		case "checkedBeforeInsure":
		case "queryOrderList":
		case "delectOrderDetail":
		case "queryMyCustomer":
		case "queryInviteUser":
		case "queryinviteInterfaceUser":
			reply = OrderService.handle(ex, name, req);
			break;
		default:
			BackendServer.sendJson(ex, 404, fail("接口不存在：" + name));
			return;
		}
		BackendServer.sendJson(ex, 200, reply);
	}

	static JSONObject ok(Object responseObject) {
		return obj("resultCode", "1", "errorMessage", "", "responseObject", responseObject);
	}

	static JSONObject fail(String message) {
		return obj("resultCode", "0", "errorMessage", message);
	}

	/** 按手机号或用户名找用户 */
	static JSONObject userByName(String name) {
		JSONObject u = find("users", "mobile", name);
		return u != null ? u : find("users", "userName", name);
	}

	static JSONObject queryApp(HttpExchange ex) {
		JSONObject app = state.getJSONObject("app");
		return ok(obj("version", app.getString("versionCode"), "versionName", app.getString("versionName"),
				"minVersion", app.getString("minVersion"),
				"downloadUrl", "http://" + ex.getRequestHeaders().getFirst("Host") + "/appService/download/app.apk"));
	}

	/** 安装包：一个只含版本说明的小 zip */
	static byte[] apk() throws IOException {
		JSONObject app = state.getJSONObject("app");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("assets/version.txt"));
			zip.write(("versionCode=" + app.getString("versionCode") + "\nversionName=" + app.getString("versionName") + "\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	static JSONObject login(JSONObject env, JSONObject req) {
		JSONObject u = userByName(req.getString("userName"));
		if (u == null || !u.getString("password").equals(req.getString("password"))) {
			return fail("用户名或密码错误");
		}
		u.put("lastLogin", obj("time", now(), "platType", env.getString("platType"), "deviceId", env.getString("deviceId"),
				"deviceType", env.getString("deviceType"), "sysVsrsion", env.getString("sysVsrsion"),
				"versionName", env.getString("versionName")));
		JSONObject r = obj("loginResult", "1", "userId", u.getString("userId"), "userName", u.getString("userName"),
				"mobile", u.getString("mobile"), "isValid", u.getString("isValid"));
		if (u.containsKey("survey")) {
			r.put("flag", "1");
		}
		return ok(r);
	}

	static JSONObject queryUserName(JSONObject req) {
		JSONObject u = userByName(req.getString("userName"));
		if (u == null) {
			return fail("用户不存在");
		}
		return ok(obj("userId", u.getString("userId"), "userName", u.getString("userName"), "mobile", u.getString("mobile")));
	}

	static JSONObject identifyingAsk(JSONObject req) {
		String mobile = req.getString("mobile");
		if (mobile == null || !mobile.matches("^1\\d{10}$")) {
			return fail("手机号格式不正确");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		if (state.getJSONObject("smsCodes") == null) {
			state.put("smsCodes", new JSONObject(true));
		}
		state.getJSONObject("smsCodes").put(mobile, obj("code", code, "time", now(), "millis", System.currentTimeMillis()));
		// The code only goes to the server's error stream; no text message is sent to the phone.
		System.err.println("SMS to " + mobile + ": " + code);
		// 客户端自己比对验证码，所以应答里带上它
		return ok(obj("mobile", mobile, "validateCode", code));
	}

	/**
	 * 用掉 mobile 的短信验证码；code 为 null 时只要求验证码仍有效（找回密码时客户端已比对过）。
	 * 返回错误信息，成功时为 null
	 */
	static String takeCode(String mobile, String code) {
		JSONObject codes = state.getJSONObject("smsCodes");
		JSONObject c = codes == null ? null : codes.getJSONObject(mobile);
		if (c == null || System.currentTimeMillis() - c.getLongValue("millis") > state.getIntValue("smsCodeMinutes") * 60000L) {
			return "验证码已失效，请重新获取";
		}
		if (code != null && !code.equals(c.getString("code"))) {
			return "验证码不正确";
		}
		codes.remove(mobile);
		return null;
	}

	static JSONObject addUserInfo(JSONObject req) {
		String mobile = req.getString("mobile");
		String password = req.getString("password");
		if (mobile == null || userByName(mobile) != null) {
			return fail("该手机号已经注册");
		}
		if (password == null || !password.matches("^.{6,20}$")) {
			return fail("密码格式不正确");
		}
		String refereeId = "";
		String invite = req.getString("inviteCode");
		if (invite != null && !invite.isEmpty()) {
			JSONObject referee = userByName(invite);
			if (referee == null) {
				return fail("邀请码不存在");
			}
			refereeId = referee.getString("userId");
		}
		String error = takeCode(mobile, String.valueOf(req.getString("validateCode")));
		if (error != null) {
			return fail(error);
		}
		JSONObject province = find("areas", "wallId", req.getString("wallId"));
		int max = 0;
		for (Object o : list("users")) {
			max = Math.max(max, Integer.parseInt(((JSONObject) o).getString("userId")));
		}
		JSONObject u = obj("userId", String.valueOf(max + 1), "userName", mobile, "mobile", mobile, "password", password,
				"isValid", "0", "provinceCode", province == null ? "" : province.getString("wallId"),
				"cityCode", req.getString("cityId"), "refereeId", refereeId, "registerTime", now());
		u.putAll(state.getJSONObject("newUser"));
		list("users").add(u);
		return ok(obj("registResult", "1", "userId", u.getString("userId")));
	}

	/** 解开 TestDES.encode 的密文（同一 DES/CBC/PKCS5Padding，密钥与向量取密钥串UTF-8字节的前8位） */
	static String decode(String key, String data) throws Exception {
		DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec), new IvParameterSpec(spec.getKey()));
		return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
	}

	/**
	 * 改登录密码（field=password）或兑换密码（field=exchangePassword）：withOld 时核对原密码，
	 * 否则是找回，要求该用户手机仍有有效的短信验证码
	 */
	static JSONObject setPassword(JSONObject req, String field, boolean withOld) {
		JSONObject u = find("users", "userId", req.getString("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		String password = req.getString("passwordNew");
		if (password == null || !password.matches("^.{6,20}$")) {
			return fail("密码格式不正确");
		}
		if (!password.equals(req.getString("passwordNewP"))) {
			return fail("两次密码输入不一致");
		}
		if (withOld) {
			if (u.getString(field) == null || !u.getString(field).equals(req.getString("passwordOld"))) {
				return fail("原密码不正确");
			}
		} else {
			String error = takeCode(u.getString("mobile"), null);
			if (error != null) {
				return fail(error);
			}
		}
		u.put(field, password);
		JSONObject survey = u.getJSONObject("survey");
		if ("password".equals(field) && !withOld && survey != null) {
			// 找回登录密码时查勘密码一并改，如同设置里的修改（AccountService.updatePassWord）
			survey.put("passWord", new MD5().getMD5ofStr(password));
			survey.put("passWordTime", now());
		}
		return ok(obj("changeResult", "1"));
	}

	/** 资料认证（attestation：另设兑换密码，认证后 isValid 为 1）或修改资料 */
	static JSONObject editUser(JSONObject req, boolean attestation) {
		JSONObject u = find("users", "userId", req.getString("userId"));
		JSONObject info = req.getJSONObject("userInfo");
		if (u == null || info == null) {
			return fail("用户不存在");
		}
		if (attestation) {
			String exchangePwd = info.getString("exchangePwd");
			if (exchangePwd == null || !exchangePwd.matches("^.{6,20}$")) {
				return fail("兑换密码格式不正确");
			}
			u.put("exchangePassword", exchangePwd);
			u.put("isValid", "1");
		}
		for (String key : new String[] { "nickName", "realName", "cardNo", "email", "address", "agentNo", "urlPath" }) {
			if (info.containsKey(key)) {
				u.put(key, info.getString(key));
			}
		}
		return ok(attestation ? obj("attestationResult", "1", "isValid", "1") : obj("editResult", "1"));
	}

	static JSONObject queryUserInfo(JSONObject req) {
		JSONObject u = find("users", "userId", req.getString("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		String id = u.getString("userId");
		JSONObject ext = obj("feedBackNum", BackendServer.count("feedbacks", "userId", id),
				"integralExchangeNum", BackendServer.count("exchanges", "userId", id),
				"refereeCount", BackendServer.count("users", "refereeId", id),
				"payCountWait", BackendServer.count("orders", "userId", id, "orderStatus", "1"),
				"customerNum", BackendServer.count("clients", "userId", id),
				"taskRecordsNum", BackendServer.count("taskRecords", "userId", id),
				"temporaryNum", BackendServer.count("orders", "userId", id, "orderStatus", "0"));
		return ok(obj("queryResult", "1",
				"user", pick(u, "userId", "userName", "mobile", "isValid", "provinceCode", "cityCode", "refereeId", "roles"),
				"userInfo", pick(u, "nickName", "realName", "cardNo", "email", "address", "agentNo", "channel",
						"honnourLevel", "userLevel", "experienceLevel", "experienceStatus", "integralStatus", "signDays",
						"totalIntegal", "validIntegral", "totalExperience", "validExperience"),
				"userExtInfo", ext));
	}

	/** 取用户的若干字段，值一律为字符串（客户端按 String 取） */
	static JSONObject pick(JSONObject u, String... keys) {
		JSONObject o = obj();
		for (String key : keys) {
			o.put(key, u.get(key) == null ? "" : u.getString(key));
		}
		return o;
	}

	static JSONObject uploadHeadImage(HttpExchange ex, List<BackendServer.Part> parts) {
		BackendServer.Part file = null;
		for (BackendServer.Part p : parts) {
			if (p.filename != null) {
				file = p;
			}
		}
		if (file == null || file.data.length == 0) {
			return fail("没有收到图片");
		}
		BackendServer.Part userId = BackendServer.part(parts, "userId");
		if (userId == null) {
			uploads.put(String.valueOf(uploads.size() + 1), file.data);
			return ok(obj("fileId", String.valueOf(uploads.size())));
		}
		JSONObject u = find("users", "userId", userId.text());
		if (u == null) {
			return fail("用户不存在");
		}
		headImages.put(u.getString("userId"), file.data);
		String url = "http://" + ex.getRequestHeaders().getFirst("Host") + "/appService/getHeadImage?userId=" + u.getString("userId");
		u.put("headImage", obj("fileName", file.filename, "size", file.data.length, "contentType", imageType(file.data),
				"time", now(), "url", url));
		return ok(obj("urlPath", url));
	}

	static String imageType(byte[] data) {
		if (data.length > 3 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8) {
			return "image/jpeg";
		}
		if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
			return "image/png";
		}
		return "application/octet-stream";
	}
}
