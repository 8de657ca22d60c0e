// Stand-in for appService's home endpoints (part of BackendServer, hooked into AppService.handle): carousel banners
// and their pictures, daily tasks, rankings and the points history. State keys (data.json): carousel (banners, each
// for all provinces or one), tasks (taskType 1 beginner, 2 daily; rule "login" is done by logging in that day),
// taskRecords (done tasks per user; a daily task counts only on the day of its record), pointHistory (per user;
// pointRecode 1 earned, 2 spent).
package backend;

import static backend.AppService.fail;
import static backend.AppService.ok;
import static backend.BackendServer.find;
import static backend.BackendServer.list;
import static backend.BackendServer.now;
import static backend.BackendServer.obj;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

class HomeService {

	static String base(HttpExchange ex) {
		return "http://" + ex.getRequestHeaders().getFirst("Host") + "/appService/";
	}

	/** 用户所在省份和全国的轮播图；link 为 page 时链到活动页，tuijian 为邀请，空为不跳转 */
	static JSONObject queryCarouselFigure(HttpExchange ex, JSONObject req) {
		JSONArray pictures = new JSONArray();
		for (Object o : list("carousel")) {
			JSONObject c = (JSONObject) o;
			String province = c.getString("provinceCode");
			if (province.isEmpty() || province.equals(req.getString("provinceCode"))) {
				String id = c.getString("pictureId");
				String link = "page".equals(c.getString("link")) ? base(ex) + "carouselPage?pictureId=" + id : c.getString("link");
				pictures.add(obj("pictureUrl", base(ex) + "carouselPicture?pictureId=" + id, "linkUrl", link));
			}
		}
		return ok(obj("pictureUrlList", pictures));
	}

	/** 轮播图片（按其颜色和尺寸画的 PNG）或其活动页 */
	static void carousel(HttpExchange ex, boolean page) throws IOException {
		JSONObject c = find("carousel", "pictureId", BackendServer.form(ex, new byte[0]).get("pictureId"));
		if (c == null) {
			BackendServer.send(ex, 404, "text/plain", "no picture".getBytes(StandardCharsets.UTF_8));
		} else if (page) {
			String html = "<html><head><meta charset=\"utf-8\"><title>" + c.getString("title") + "</title></head><body><h1>"
					+ c.getString("title") + "</h1></body></html>";
			BackendServer.send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		} else {
			BufferedImage image = new BufferedImage(c.getIntValue("width"), c.getIntValue("height"), BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = image.getGraphics();
			g.setColor(new Color(Integer.parseInt(c.getString("color"), 16)));
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			BackendServer.send(ex, 200, "image/png", png.toByteArray());
		}
	}

	/** 新手任务（taskOneList）和日常任务（taskTwoList），flag 1 为已完成；countOne/countTwo 为“已完成/总数” */
	static JSONObject queryDailyTasks(JSONObject req) {
		JSONObject u = find("users", "userId", req.getString("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		String today = now().substring(0, 10);
		JSONObject login = u.getJSONObject("lastLogin");
		JSONArray one = new JSONArray(), two = new JSONArray();
		int doneOne = 0, doneTwo = 0;
		for (Object o : list("tasks")) {
			JSONObject t = (JSONObject) o;
			boolean daily = "2".equals(t.getString("taskType"));
			boolean done = "login".equals(t.getString("rule")) && login != null && login.getString("time").startsWith(today);
			for (Object r : list("taskRecords")) {
				JSONObject rec = (JSONObject) r;
				done |= u.getString("userId").equals(rec.getString("userId")) && t.getString("taskId").equals(rec.getString("taskId"))
						&& (!daily || rec.getString("time").startsWith(today));
			}
			JSONObject row = obj("taskId", t.getString("taskId"), "taskName", t.getString("taskName"),
					"experience", t.getString("experience"), "flag", done ? "1" : "0");
			if (daily) {
				two.add(row);
				doneTwo += done ? 1 : 0;
			} else {
				one.add(row);
				doneOne += done ? 1 : 0;
			}
		}
		return ok(obj("countOne", doneOne + "/" + one.size(), "countTwo", doneTwo + "/" + two.size(),
				"taskOneList", one, "taskTwoList", two));
	}

	/** 积分和经验排行，各取前 rankSize 名 */
	static JSONObject queryRank() {
		return ok(obj("totleIntegralRank", rank("totalIntegal"), "totalExperienceRank", rank("totalExperience")));
	}

	static JSONArray rank(final String field) {
		List<JSONObject> users = new ArrayList<JSONObject>();
		for (Object o : list("users")) {
			users.add((JSONObject) o);
		}
		users.sort(Comparator.comparingInt((JSONObject u) -> u.getIntValue(field)).reversed());
		JSONArray rows = new JSONArray();
		for (JSONObject u : users.subList(0, Math.min(users.size(), BackendServer.state.getIntValue("rankSize")))) {
			rows.add(obj("userInfo", AppService.pick(u, "userId", "userName", "nickName"), "count", u.getIntValue(field)));
		}
		return rows;
	}

	/** 积分总数和积分记录（新的在前），beginDate/endDate 非空时按日期筛选 */
	static JSONObject queryIntegralDetail(JSONObject req) {
		JSONObject u = find("users", "userId", req.getString("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		String begin = req.getString("beginDate"), end = req.getString("endDate");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : list("pointHistory")) {
			JSONObject h = (JSONObject) o;
			String date = h.getString("achievedDate");
			if (u.getString("userId").equals(h.getString("userId")) && (begin == null || begin.isEmpty() || date.compareTo(begin) >= 0)
					&& (end == null || end.isEmpty() || date.substring(0, 10).compareTo(end) <= 0)) {
				JSONObject row = new JSONObject(true);
				row.putAll(h);
				row.remove("userId");
				rows.add(row);
			}
		}
		rows.sort(Comparator.comparing((JSONObject h) -> h.getString("achievedDate")).reversed());
		return ok(obj("pointInfo", obj("allPoint", u.getString("totalIntegal"), "validIntegral", u.getString("validIntegral")),
				"pointHistoryList", rows));
	}
}
