// Stand-in for msplatform's account actions beyond login (part of BackendServer, reached through SurveyService):
// updatePassWord.action changes a survey account's password. Request jsonstr {"phoneNo","oldPassWord","newPassWord"}
// with both passwords as the uppercase MD5 the app sends; reply ReturnMsgDto resultCode "1" changed, "0" refused.
package backend;

import static backend.BackendServer.find;
import static backend.BackendServer.now;

import com.alibaba.fastjson.JSONObject;

class AccountService {

	static JSONObject updatePassWord(JSONObject in) {
		JSONObject u = find("users", "mobile", in.getString("phoneNo"));
		JSONObject survey = u == null ? null : u.getJSONObject("survey");
		if (survey == null) {
			return SurveyService.result("0", "该用户不是查勘员");
		}
		String oldPassWord = in.getString("oldPassWord"), newPassWord = in.getString("newPassWord");
		if (oldPassWord == null || !survey.getString("passWord").equalsIgnoreCase(oldPassWord)) {
			return SurveyService.result("0", "原密码不正确");
		}
		if (newPassWord == null || newPassWord.isEmpty()) {
			return SurveyService.result("0", "新密码不能为空");
		}
		survey.put("passWord", newPassWord.toUpperCase());
		survey.put("passWordTime", now());
		return SurveyService.result("1", "密码修改成功");
	}
}
