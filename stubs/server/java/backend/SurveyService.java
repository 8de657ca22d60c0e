// Stand-in for msplatform, the survey backend (https://203.0.113.10:8443/msplatform/mobile/ and
// http://203.0.113.10/msplatform/mobile/), part of BackendServer. Requests carry the form field jsonstr=<json>;
// replies are {"jsonstr":{"ReturnMsgDto":{"resultCode","extMessage"}, ...}} with dates as yyyy-MM-dd HH:mm:ss.
// A survey account belongs to an appService user that has a "survey" object; its password is kept as the
// uppercase MD5 the app sends (data.json seeds it in plain text as survey.password).
package backend;

import static backend.BackendServer.find;
import static backend.BackendServer.list;
import static backend.BackendServer.now;
import static backend.BackendServer.obj;
import static backend.BackendServer.state;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renrato.app.util.MD5;
import com.sun.net.httpserver.HttpExchange;

class SurveyService {

	static void init() {
		for (Object o : list("users")) {
			JSONObject survey = ((JSONObject) o).getJSONObject("survey");
			if (survey != null && survey.containsKey("password")) {
				survey.put("passWord", new MD5().getMD5ofStr(survey.getString("password")));
				survey.remove("password");
			}
		}
	}

	static void handle(HttpExchange ex, String name, byte[] body) throws Exception {
		String jsonstr = BackendServer.form(ex, body).get("jsonstr");
		JSONObject in = jsonstr == null ? new JSONObject() : JSON.parseObject(jsonstr);
		JSONObject out;
		switch (name) {
		case "mobile/login.action":
			out = login(in);
			break;
		case "mobile/getVideoVariable.action":
			out = videoVariables(in);
			break;
		case "mobile/protectVideoConnect.action":
			out = VideoService.protect(in);
			break;
		case "mobile/checkQueueData.action":
			out = VideoService.queue(in);
			break;
		case "servlet/UploadImageSurveyServlet":
		case "servlet/UploadImageServlet":
			out = PhotoService.upload(ex, name, body);
			break;
		case "mobile/surveyFinish.action":
			out = PhotoService.surveyFinish(in);
			break;
		case "mobile/getPolicyItem.action":
			out = PhotoService.policyItem(in);
			break;
		case "mobile/getCaseList.action":
		case "mobile/getCaseStatus.action":
		case "mobile/applySched.action":
		case "mobile/getCheckImageRemark.action":
		case "mobile/uploadCheckImageRemark.action":
		case "mobile/getLossList.action":
		case "mobile/getSingleLoss.action":
		case "mobile/caseStatusConfirm.action":
		case "mobile/getNewsMessage.action":
		case "mobile/operatorSendMessage.action":
		case "mobile/callBackMessage.action":
		case "mobile/mobileuserOnline.action":
		case "mobile/loginOut.action":
			out = SurveyCaseService.handle(name.substring("mobile/".length()), in);
			break;
		case "mobile/updatePassWord.action":
			out = AccountService.updatePassWord(in);
			break;
		default:
			BackendServer.sendJson(ex, 404, obj("jsonstr", result("0", "接口不存在：" + name)));
			return;
		}
		BackendServer.sendJson(ex, 200, obj("jsonstr", out));
	}

	static JSONObject result(String code, String message) {
		return obj("ReturnMsgDto", obj("resultCode", code, "extMessage", message));
	}

	/** 登录成功为 1，请求不全为 0，账号或密码不对为 2 */
	static JSONObject login(JSONObject in) {
		String phoneNo = in.getString("phoneNo");
		if (phoneNo == null || in.getString("passWord") == null) {
			return result("0", "登录信息不全");
		}
		JSONObject u = find("users", "mobile", phoneNo);
		JSONObject survey = u == null ? null : u.getJSONObject("survey");
		if (survey == null) {
			return result("2", "该用户不是查勘员");
		}
		if (!survey.getString("passWord").equalsIgnoreCase(in.getString("passWord"))) {
			return result("2", "用户名或密码错误");
		}
		survey.put("session", obj("imei", in.getString("imei"), "deviceUuid", in.getString("deviceUuid"),
				"phoneType", in.getString("phoneType"), "loginTime", now()));
		return result("1", "登录成功");
	}

	/** codeType 下的视频参数（url_WAS、url_MAGW、accesscode、servicekey、vcid、businessType…） */
	static JSONObject videoVariables(JSONObject in) {
		JSONArray codes = new JSONArray();
		for (Object o : state.getJSONObject("survey").getJSONArray("videoVariables")) {
			if (((JSONObject) o).getString("codeType").equals(in.getString("codeType"))) {
				codes.add(o);
			}
		}
		if (codes.isEmpty()) {
			return result("0", "没有该类视频参数");
		}
		JSONObject r = result("1", "成功");
		r.put("mobileCodeDtoList", codes);
		return r;
	}
}
