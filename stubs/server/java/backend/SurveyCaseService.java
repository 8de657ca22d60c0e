// Stand-in for msplatform's case side (part of SurveyService): a surveyor's cases, case remarks, reassignment
// requests, loss bills and their confirmation, pushed messages, online reports and logout.
// State (data.json): "cases" (CaseInfoDto fields, mobileUser = the surveyor's phone), "imageRemarks", "lossBills"
// (items of the loss list; an assessed bill holds prpmLossMain and its part lists), "newsMessages", and
// "uploads" (files received per caseNo, as PhotoService keeps them: a case with none may not be commented on).
// Requests name the surveyor by phoneNo; paged lists are newest first.
package backend;

import static backend.BackendServer.find;
import static backend.BackendServer.list;
import static backend.BackendServer.now;
import static backend.BackendServer.obj;
import static backend.BackendServer.state;
import static backend.SurveyService.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SurveyCaseService {

	static JSONObject handle(String action, JSONObject in) {
		switch (action) {
		case "getCaseList.action":
			return caseList(in);
		case "getCaseStatus.action":
			return caseStatus(in);
		case "applySched.action":
			return applySched(in);
		case "getCheckImageRemark.action":
			return remarks(in);
		case "uploadCheckImageRemark.action":
			return addRemark(in);
		case "getLossList.action":
			return lossList(in);
		case "getSingleLoss.action":
			return singleLoss(in);
		case "caseStatusConfirm.action":
			return confirmLoss(in);
		case "getNewsMessage.action":
			return newsMessages(in);
		case "operatorSendMessage.action":
			return operateMessages(in);
		case "callBackMessage.action":
			return messageReceived(in);
		case "mobileuserOnline.action":
			return online(in);
		case "loginOut.action":
			return logout(in);
		default:
			return null;
		}
	}

	static JSONObject surveyor(String phoneNo) {
		JSONObject u = find("users", "mobile", phoneNo);
		return u == null ? null : u.getJSONObject("survey");
	}

	/** 某查勘员名下、字段 field 取 values 之一的条目，按 dateField 倒序 */
	static List<JSONObject> mine(String listKey, String phoneNo, String dateField) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : list(listKey)) {
			if (((JSONObject) o).getString("mobileUser").equals(phoneNo)) {
				out.add((JSONObject) o);
			}
		}
		out.sort((a, b) -> b.getString(dateField).compareTo(a.getString(dateField)));
		return out;
	}

	static List<JSONObject> page(List<JSONObject> all, JSONObject in) {
		int size = in.getIntValue("pageSize"), no = Math.max(1, in.getIntValue("pageNo"));
		return all.subList(Math.min(all.size(), (no - 1) * size), Math.min(all.size(), no * size));
	}

	/** isFinish：0 未完成（0、1、7、8），1 已完成，空为全部 */
	static JSONObject caseList(JSONObject in) {
		String isFinish = in.getString("isFinish");
		List<JSONObject> cases = new ArrayList<JSONObject>();
		for (JSONObject c : mine("cases", in.getString("phoneNo"), "damageDate")) {
			boolean open = "0178".contains(c.getString("caseStatus"));
			if (isFinish == null || isFinish.isEmpty() || open == isFinish.equals("0")) {
				cases.add(c);
			}
		}
		List<JSONObject> page = page(cases, in);
		if (page.isEmpty()) {
			return result("1", "没有案件");
		}
		JSONObject r = result("1", "成功");
		r.put("caseInfoList", page);
		return r;
	}

	/** 只答复请求中属于该查勘员的案件 */
	static JSONObject caseStatus(JSONObject in) {
		JSONArray statuses = new JSONArray();
		JSONArray uuids = in.getJSONArray("caseUuids");
		for (Object uuid : uuids == null ? new JSONArray() : uuids) {
			JSONObject c = find("cases", "uuid", (String) uuid);
			if (c != null && c.getString("mobileUser").equals(in.getString("phoneNo"))) {
				statuses.add(obj("uuid", uuid, "caseStatus", c.getString("caseStatus")));
			}
		}
		if (statuses.isEmpty()) {
			return result("1", "没有案件");
		}
		JSONObject r = result("1", "成功");
		r.put("caseInfoList", statuses);
		return r;
	}

	/** 待处理（0）的本人案件才可申请改派，案件转为申请改派（3） */
	static JSONObject applySched(JSONObject in) {
		JSONObject c = find("cases", "uuid", in.getString("uuid"));
		if (c == null || !c.getString("caseNo").equals(in.getString("registNo"))
				|| !c.getString("mobileUser").equals(in.getString("phoneNo"))) {
			return result("0", "没有该案件");
		}
		if (!c.getString("caseStatus").equals("0")) {
			return result("0", "案件当前状态不能申请改派");
		}
		c.put("caseStatus", "3");
		list("reassignments").add(obj("registNo", c.getString("caseNo"), "uuid", c.getString("uuid"), "phoneNo",
				in.getString("phoneNo"), "applyScheReason", in.getString("applyScheReason"), "applyTime", now()));
		return result("1", "申请改派成功");
	}

	static JSONObject remarks(JSONObject in) {
		JSONArray remarks = new JSONArray();
		for (Object o : list("imageRemarks")) {
			if (((JSONObject) o).getString("caseNo").equals(in.getString("caseNo"))) {
				remarks.add(o);
			}
		}
		JSONObject r = result("1", "成功");
		r.put("mobileImageRemarkDtoList", remarks);
		return r;
	}

	static JSONObject addRemark(JSONObject in) {
		JSONObject c = find("cases", "uuid", in.getString("caseUuid"));
		JSONObject surveyor = surveyor(in.getString("phoneNo"));
		if (c == null || surveyor == null || in.getString("content") == null) {
			return result("0", "留言信息不全");
		}
		JSONObject uploads = state.getJSONObject("uploads");
		if (uploads == null || uploads.getJSONArray(c.getString("caseNo")) == null
				|| uploads.getJSONArray(c.getString("caseNo")).isEmpty()) {
			return result("0", "进行过拍照查勘的案件才可以进行留言！");
		}
		list("imageRemarks").add(obj("caseNo", c.getString("caseNo"), "userName", surveyor.getString("userName"),
				"content", in.getString("content"), "createTime", now(), "createPlatType", 2));
		return result("1", "留言成功");
	}

	/** 定损单按案件分组；已确认的 flag 为 1 */
	static JSONObject lossList(JSONObject in) {
		Map<String, JSONArray> byCase = new LinkedHashMap<String, JSONArray>();
		for (JSONObject b : mine("lossBills", in.getString("phoneNo"), "lossID")) {
			byCase.computeIfAbsent(b.getString("caseNo"), k -> new JSONArray()).add(obj("caseNo", b.getString("caseNo"),
					"objectName", b.getString("objectName"), "lossType", b.getIntValue("lossType"), "lossID",
					b.getString("lossID"), "flag", b.getString("flag")));
		}
		JSONArray groups = new JSONArray();
		for (JSONArray items : byCase.values()) {
			groups.add(obj("lossItemSurveyTypeList", items));
		}
		JSONObject r = result("1", "成功");
		r.put("lossItemDtoList", groups);
		return r;
	}

	static JSONObject bill(JSONObject in, String idKey) {
		for (Object o : list("lossBills")) {
			JSONObject b = (JSONObject) o;
			if (b.getString("lossID").equals(in.getString(idKey)) && b.getString("caseNo").equals(in.getString("registNo"))) {
				return b;
			}
		}
		return null;
	}

	/** 核损未完成（没有 prpmLossMain）时 lossSingleDto 为空对象 */
	static JSONObject singleLoss(JSONObject in) {
		JSONObject b = bill(in, "lossId");
		if (b == null || !b.getString("mobileUser").equals(in.getString("phoneNo"))) {
			return result("0", "没有该定损单");
		}
		JSONObject single = new JSONObject(true);
		if (b.containsKey("prpmLossMain")) {
			JSONObject main = (JSONObject) b.getJSONObject("prpmLossMain").clone();
			main.put("lossUuid", b.getString("lossUuid"));
			main.put("caseNo", b.getString("caseNo"));
			main.put("lossID", b.getString("lossID"));
			single.put("prpmLossMain", main);
			for (String part : new String[] { "prpmLossFitList", "prpmLossRepair", "lossAccessoryList" }) {
				JSONArray items = new JSONArray();
				for (Object o : b.getJSONArray(part)) {
					JSONObject item = (JSONObject) ((JSONObject) o).clone();
					item.put("lossUuid", b.getString("lossUuid"));
					items.add(item);
				}
				single.put(part, items);
			}
		}
		JSONObject r = result("1", "成功");
		r.put("lossSingleDto", single);
		return r;
	}

	static JSONObject confirmLoss(JSONObject in) {
		JSONObject b = bill(in, "lossId");
		if (b == null || !b.containsKey("prpmLossMain")) {
			return result("0", "没有该定损单");
		}
		if (b.getString("flag").equals("1")) {
			return result("0", "定损单已确认");
		}
		b.put("flag", "1");
		b.put("confirmTime", now());
		return result("1", "确认成功");
	}

	/** condition 为空取全部，否则按已读标志（1 已读，0 未读）筛选 */
	static JSONObject newsMessages(JSONObject in) {
		String condition = in.getString("condition");
		List<JSONObject> messages = new ArrayList<JSONObject>();
		for (JSONObject m : mine("newsMessages", in.getString("phoneNo"), "sendTime")) {
			if (condition == null || condition.isEmpty() || condition.equals(m.getString("isRead"))) {
				messages.add(m);
			}
		}
		JSONObject r = result("1", "成功");
		r.put("prpmSendMessagelist", page(messages, in));
		return r;
	}

	/** operatorType：1 标为已读，2 删除 */
	static JSONObject operateMessages(JSONObject in) {
		int done = 0;
		for (Object uuid : in.getJSONArray("messageUuids")) {
			JSONObject m = find("newsMessages", "uuid", (String) uuid);
			if (m == null) {
				continue;
			}
			if ("2".equals(in.getString("operatorType"))) {
				list("newsMessages").remove(m);
			} else {
				m.put("isRead", "1");
			}
			done++;
		}
		return done == 0 ? result("0", "没有这些消息") : result("1", "成功");
	}

	static JSONObject messageReceived(JSONObject in) {
		JSONObject m = find("newsMessages", "uuid", in.getString("messageUuid"));
		if (m == null) {
			return result("0", "没有该消息");
		}
		m.put("receiveTime", in.getString("receiveTime"));
		return result("1", "成功");
	}

	static JSONObject online(JSONObject in) {
		JSONObject surveyor = surveyor(in.getString("phoneNo"));
		if (surveyor == null) {
			return result("0", "该用户不是查勘员");
		}
		surveyor.put("onlineTime", now());
		return result("1", "成功");
	}

	static JSONObject logout(JSONObject in) {
		JSONObject surveyor = surveyor(in.getString("phoneNo"));
		if (surveyor == null || surveyor.remove("session") == null) {
			return result("0", "用户未登录");
		}
		return result("1", "注销成功");
	}
}
