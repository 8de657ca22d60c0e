// Stand-in for msplatform's photo side, part of BackendServer (hooked from SurveyService.handle):
// the two upload servlets (/msplatform/servlet/UploadImageSurveyServlet from the survey upload service,
// /msplatform/servlet/UploadImageServlet from the picture and document centres; multipart, the file part's
// filename is the image record's JSON + ".jpg"), mobile/surveyFinish.action and mobile/getPolicyItem.action.
// Each received file is written to a temporary folder (removed when the server stops), one folder per case, and
// listed in the state as "uploads": {"<caseNo>": [{servlet, record, file, size, md5, time}]}. Cases are the
// state's "cases" entries (CaseInfoDto fields, mobileUser = the surveyor's phone); policy items are "policyItems" entries keyed by caseNo.
package backend;

import static backend.BackendServer.find;
import static backend.BackendServer.list;
import static backend.BackendServer.now;
import static backend.BackendServer.obj;
import static backend.BackendServer.state;
import static backend.SurveyService.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.nio.file.Files;

class PhotoService {

	static File root;

	/** 案件信息里回给应用的字段（CaseInfoDto） */
	static final String[] CASE_FIELDS = { "uuid", "caseNo", "licenseNo", "userName", "contact", "contactPhone",
			"damagePlace", "surveyPlace", "damageDate", "mobileUser", "caseStatus", "lossStatus", "delegateReamrk",
			"reUploadFlag", "skillID", "vcid", "agtID" };

	/** 上传一个文件：文件部分的filename是影像记录的JSON加“.jpg”，记录须有本系统已有案件的caseNo */
	static JSONObject upload(HttpExchange ex, String servlet, byte[] body) throws Exception {
		BackendServer.Part file = null;
		for (BackendServer.Part part : BackendServer.multipart(ex, body)) {
			if (part.filename != null && part.filename.endsWith(".jpg")) {
				file = part;
			}
		}
		if (file == null || file.data.length == 0) {
			return result("0", "没有收到文件");
		}
		JSONObject record;
		try {
			record = JSON.parseObject(file.filename.substring(0, file.filename.length() - ".jpg".length()));
		} catch (Exception e) {
			return result("0", "影像信息无法解析");
		}
		String caseNo = record == null ? null : record.getString("caseNo");
		if (find("cases", "caseNo", caseNo) == null) {
			return result("0", "案件不存在");
		}
		JSONObject uploads = state.getJSONObject("uploads");
		if (uploads == null) {
			uploads = new JSONObject(true);
			state.put("uploads", uploads);
		}
		JSONArray files = uploads.getJSONArray(caseNo);
		if (files == null) {
			files = new JSONArray();
			uploads.put(caseNo, files);
		}
		if (root == null) {
			root = Files.createTempDirectory("backend-uploads").toFile();
			Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(root)));
		}
		File dir = new File(root, caseNo.replaceAll("[^\\w.-]", "_"));
		dir.mkdirs();
		File saved = new File(dir, (files.size() + 1) + "-" + new File(String.valueOf(record.getString("imgName"))).getName());
		Files.write(saved.toPath(), file.data);
		files.add(obj("servlet", servlet, "record", record, "file", saved.getPath(),
				"size", file.data.length, "md5", md5(file.data), "time", now()));
		return result("1", "上传成功");
	}

	/** 查勘完成（须是该查勘员的案件）：案件状态改为8，记下收到的查勘影像数和备注 */
	static JSONObject surveyFinish(JSONObject in) {
		JSONObject c = find("cases", "uuid", in.getString("caseUuid"));
		if (c == null || !c.getString("mobileUser").equals(in.getString("phoneNo"))) {
			return result("0", "案件不存在");
		}
		JSONArray files = state.getJSONObject("uploads") == null ? null
				: state.getJSONObject("uploads").getJSONArray(c.getString("caseNo"));
		int count = 0;
		for (Object o : files == null ? new JSONArray() : files) {
			if ("servlet/UploadImageSurveyServlet".equals(((JSONObject) o).getString("servlet"))) {
				count++;
			}
		}
		c.put("caseStatus", "8");
		c.put("surveyFinish", obj("phoneNo", in.getString("phoneNo"), "remark", in.getString("remark"),
				"fileCount", count, "time", now()));
		return result("1", "查勘完成，共收到" + count + "个文件");
	}

	/** 按报案号查案件（带上查询的手机号）和它的保单项目；没有该案件时policyDto为空对象 */
	static JSONObject policyItem(JSONObject in) {
		JSONObject c = find("cases", "caseNo", in.getString("registNo"));
		JSONObject policyDto = new JSONObject(true);
		if (c != null) {
			JSONObject caseInfo = new JSONObject(true);
			for (String field : CASE_FIELDS) {
				if (c.containsKey(field)) {
					caseInfo.put(field, c.get(field));
				}
			}
			caseInfo.put("loginMobile", in.getString("phoneNo"));
			JSONArray items = new JSONArray();
			for (Object o : list("policyItems")) {
				if (c.getString("caseNo").equals(((JSONObject) o).getString("caseNo"))) {
					items.add(o);
				}
			}
			policyDto.put("caseInfo", caseInfo);
			policyDto.put("policyItemDtoList", items);
		}
		JSONObject r = result("1", c == null ? "无相关案件" : "成功");
		r.put("policyDto", policyDto);
		return r;
	}

	static void delete(File file) {
		File[] children = file.listFiles();
		for (File child : children == null ? new File[0] : children) {
			delete(child);
		}
		file.delete();
	}

	static String md5(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
