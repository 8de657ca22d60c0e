// Stand-in for appService's insurance part (products, orders, clients, invitees), part of BackendServer.
// Envelope endpoints: queryProductlist, checkedBeforeInsure, queryOrderList, delectOrderDetail, queryMyCustomer,
// queryInviteUser, queryinviteInterfaceUser. GET pages the app's WebViews open, in their plainest HTML: front/startInsure,
// front/carUnderWrite (makes a draft order), front/carUnderWriteNotify (underwriting passes: to pay), front/temporaryInsure,
// queryOrderDetail, queryMyCustomers, payOrder and s/<orderNo> (pay page; no money moves, the order stays unpaid), and
// wxPayOrder (JSON prepay fields). Signed links carry requestMessage = TestDES(desKey, json) and sign = MD5(desKey + json)
// as OrderMananer builds them. Order statuses: 0 draft, 1/3 to pay, 2 returned by underwriting, 6 paid, 9 in underwriting.
package backend;

import static backend.BackendServer.find;
import static backend.BackendServer.list;
import static backend.BackendServer.obj;
import static backend.BackendServer.state;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renrato.app.util.MD5;
import com.renrato.app.util.TestDES;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class OrderService {

	/** queryOrderList 的 orderStatusType 对应的订单状态；空串为全部 */
	static final Map<String, List<String>> TYPES = Map.of("0", List.of("0"), "1", List.of("1", "3"), "2", List.of("6"),
			"3", List.of("9"), "4", List.of("2"));
	static final Map<String, String> STATUS = Map.of("0", "暂存", "1", "待支付", "3", "待支付", "2", "审批退回", "6", "已支付",
			"9", "待核保");

	static Object handle(HttpExchange ex, String name, JSONObject req) {
		String userId = req.getString("userId");
		switch (name) {
		case "queryProductlist":
			JSONArray products = new JSONArray();
			for (Object o : list("products")) {
				JSONObject p = (JSONObject) ((JSONObject) o).clone();
				p.put("productPicUrl", base(ex) + "productPic?code=" + p.getString("productCode"));
				products.add(p);
			}
			return AppService.ok(obj("productList", products));
		case "checkedBeforeInsure":
			JSONObject u = find("users", "userId", userId);
			if (u == null || !"1".equals(u.getString("isValid"))) {
				return AppService.fail("您的资料尚未认证，认证通过后才能投保！");
			}
			if (u.getString("agentNo") == null || u.getString("agentNo").isEmpty()) {
				return AppService.fail("您还没有代理人工号，暂不能投保，请联系客服开通！");
			}
			return AppService.ok(obj("checkResult", "1"));
		case "queryOrderList":
			List<String> statuses = TYPES.get(req.getString("orderStatusType"));
			boolean all = "true".equals(req.getJSONObject("pageParams").getString("queryAll"));
			List<JSONObject> orders = new ArrayList<JSONObject>();
			for (Object o : list("orders")) {
				JSONObject order = (JSONObject) o;
				if ((all || order.getString("userId").equals(userId))
						&& (statuses == null || statuses.contains(order.getString("orderStatus")))) {
					orders.add(order);
				}
			}
			orders.sort(Comparator.comparing((JSONObject o) -> o.getString("operateDate")).reversed());
			return AppService.ok(page(orders, req.getJSONObject("pageParams"), "orderList", "pageParams"));
		case "delectOrderDetail":
			JSONObject order = find("orders", "orderId", req.getString("orderId"));
			if (order == null || !order.getString("userId").equals(userId)) {
				return AppService.fail("订单不存在或已删除");
			}
			list("orders").remove(order);
			return obj("resultCode", "1", "errorMessage", "删除成功", "responseObject", obj("deleteResult", "1"));
		case "queryMyCustomer":
			List<JSONObject> clients = new ArrayList<JSONObject>();
			for (Object o : list("clients")) {
				if (((JSONObject) o).getString("userId").equals(userId)) {
					clients.add((JSONObject) o);
				}
			}
			return AppService.ok(page(clients, req.getJSONObject("pageParams"), "customerList", "pageParms"));
		default: // queryInviteUser, queryinviteInterfaceUser：我邀请的伙伴
			JSONArray friends = new JSONArray();
			for (Object o : list("users")) {
				JSONObject f = (JSONObject) o;
				if (userId != null && userId.equals(f.getString("refereeId"))) {
					friends.add(obj("userID", f.getString("userId"), "userName", f.getString("userName"),
							"integral", f.getString("totalIntegal"),
							"count", BackendServer.count("orders", "userId", f.getString("userId"))));
				}
			}
			return AppService.ok(obj("inviteCount", friends.size(), "inviteFriendList", friends));
		}
	}

	/** 第 currentPage 页（每页 pageSize 条），pageTotal 为总页数 */
	static JSONObject page(List<JSONObject> rows, JSONObject params, String listKey, String pageKey) {
		int size = Integer.parseInt(params.getString("pageSize")), current = Integer.parseInt(params.getString("currentPage"));
		List<JSONObject> page = new ArrayList<JSONObject>();
		for (int i = (current - 1) * size; i >= 0 && i < rows.size() && i < current * size; i++) {
			page.add(rows.get(i));
		}
		return obj(listKey, page, pageKey, obj("currentPage", current, "pageSize", size,
				"pageTotal", (rows.size() + size - 1) / size, "totalCount", rows.size()));
	}

	/** 网页和微信预支付；不是这里的地址时返回 false */
	static boolean page(HttpExchange ex, String name) throws Exception {
		Map<String, String> q = BackendServer.form(ex, new byte[0]);
		if (name.equals("productPic")) {
			JSONObject p = find("products", "productCode", q.get("code"));
			BufferedImage image = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = image.getGraphics();
			g.setColor(new Color(Integer.parseInt(p == null ? "9E9E9E" : p.getString("color"), 16)));
			g.fillRect(0, 0, 96, 64);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			BackendServer.send(ex, 200, "image/png", png.toByteArray());
			return true;
		}
		if (name.startsWith("s/")) { // 分享出去的短链接：客户看到的支付页
			payPage(ex, find("orders", "orderNo", name.substring(2)));
			return true;
		}
		if (name.equals("front/temporaryInsure")) { // 继续投保：requestMessage 是未加密的 JSON
			JSONObject env = JSON.parseObject(q.get("requestMessage"));
			JSONObject req = env.getJSONObject("requestObject");
			JSONObject order = find("orders", "orderId", req.getString("proposalId"));
			if (order == null || !order.getString("userId").equals(req.getString("userId"))) {
				html(ex, 404, "投保单不存在", "");
			} else {
				quote(ex, env, order);
			}
			return true;
		}
		String field = name.equals("queryOrderDetail") ? "orderId" : name.equals("queryMyCustomers") ? "Id" : "requestMessage";
		if (!List.of("front/startInsure", "front/carUnderWrite", "front/carUnderWriteNotify", "queryOrderDetail",
				"queryMyCustomers", "payOrder", "wxPayOrder").contains(name)) {
			return false;
		}
		String key = state.getString("desKey"), plain;
		try {
			plain = AppService.decode(key, q.get(field));
		} catch (Exception e) {
			plain = null;
		}
		if (plain == null || !new MD5().getMD5ofStr(key + plain).equalsIgnoreCase(q.get("sign"))) {
			html(ex, 403, "链接无效", "<p>签名校验失败</p>");
			return true;
		}
		if (name.equals("queryOrderDetail")) {
			JSONObject o = find("orders", "orderId", plain);
			html(ex, o == null ? 404 : 200, "订单详情", o == null ? "<p>订单不存在</p>" : details(o));
			return true;
		}
		if (name.equals("queryMyCustomers")) {
			JSONObject c = find("clients", "id", plain);
			JSONObject car = c == null ? new JSONObject() : c.getJSONObject("customerCarInfo");
			html(ex, c == null ? 404 : 200, "客户详情", c == null ? "<p>客户不存在</p>"
					: "<p>客户：" + esc(c.getString("partyName")) + "</p><p>手机：" + esc(c.getString("mobile")) + "</p><p>保单号："
							+ esc(c.getString("policyNo")) + "</p><p>车牌号：" + esc(car.getString("licenseNo")) + "</p><p>车架号："
							+ esc(car.getString("frameNo")) + "</p><p>发动机号：" + esc(car.getString("engineNo")) + "</p>");
			return true;
		}
		JSONObject env = JSON.parseObject(plain);
		JSONObject req = env.getJSONObject("requestObject");
		JSONObject user = find("users", "userId", req.getString("userId"));
		switch (name) {
		case "front/startInsure":
			StringBuilder options = new StringBuilder();
			for (Object o : list("products")) {
				JSONObject p = (JSONObject) o;
				if (!"1".equals(p.getString("productType"))) {
					options.append("<option value=\"").append(p.getString("productCode")).append("\">")
							.append(esc(p.getString("productName"))).append("</option>");
				}
			}
			html(ex, user == null ? 404 : 200, "车险投保", user == null ? "<p>用户不存在</p>"
					: "<p>业务员：" + esc(req.getString("loginName")) + "</p><form action=\"/appService/front/carUnderWrite\" method=\"get\">"
							+ hidden(env) + "<p>产品：<select name=\"productCode\">" + options + "</select></p>"
							+ "<p>车牌号：<input name=\"plateNumber\"></p><p>被保险人：<input name=\"insurant\"></p>"
							+ "<p><input type=\"submit\" value=\"计算保费\"></p></form>");
			return true;
		case "front/carUnderWrite":
			JSONObject product = find("products", "productCode", q.get("productCode"));
			String plate = q.getOrDefault("plateNumber", "").trim(), insurant = q.getOrDefault("insurant", "").trim();
			if (user == null || product == null || plate.isEmpty() || insurant.isEmpty()) {
				html(ex, 400, "车险投保", "<p>请选择产品并填写车牌号和被保险人</p>");
				return true;
			}
			int max = 50000;
			for (Object o : list("orders")) {
				max = Math.max(max, Integer.parseInt(((JSONObject) o).getString("orderId")));
			}
			JSONObject order = obj("orderId", String.valueOf(max + 1), "orderNo", "RT" + (max + 1), "userId", user.getString("userId"),
					"productCode", product.getString("productCode"), "operateDate", BackendServer.now(), "prem", product.getString("prem"),
					"orderStatus", "0", "plateNumber", plate, "insurant", insurant, "vaild", "Y", "cityCode", user.getString("cityCode"),
					"companyCode", product.getString("companyCode"), "payeeName", product.getString("payeeName"));
			list("orders").add(order);
			quote(ex, env, order);
			return true;
		case "front/carUnderWriteNotify":
			JSONObject draft = find("orders", "orderId", q.get("orderId"));
			if (draft == null || !draft.getString("userId").equals(req.getString("userId"))
					|| !List.of("0", "2").contains(draft.getString("orderStatus"))) {
				html(ex, 404, "核保", "<p>没有可提交核保的投保单</p>");
				return true;
			}
			draft.put("orderStatus", "1");
			env.put("requestObject", obj("orderNo", draft.getString("orderNo"), "prem", draft.getString("prem"),
					"cityCode", draft.getString("cityCode"), "companyCode", draft.getString("companyCode"),
					"payeeName", draft.getString("payeeName")));
			String base = base(ex);
			html(ex, 200, "核保通过", details(draft) + "<p><a href=\"" + base + "payOrder?" + signed(env) + "\">快钱支付</a></p>"
					+ "<p><a href=\"" + base + "wxPayOrder?" + signed(env) + "\">微信支付</a></p>"
					+ "<p><a href=\"" + base + "front/shortPayUrl?url=" + base + "s/" + draft.getString("orderNo") + "\">分享支付链接给客户</a></p>");
			return true;
		case "payOrder":
			payPage(ex, find("orders", "orderNo", req.getString("orderNo")));
			return true;
		default: // wxPayOrder：微信预支付
			JSONObject toPay = find("orders", "orderNo", req.getString("orderNo"));
			if (toPay == null || !List.of("1", "3").contains(toPay.getString("orderStatus"))) {
				BackendServer.sendJson(ex, 200, AppService.fail("订单当前状态不能支付"));
				return true;
			}
			String prepayId = "wx" + Long.toHexString(AppService.random.nextLong() & Long.MAX_VALUE);
			String nonce = Long.toHexString(AppService.random.nextLong() & Long.MAX_VALUE);
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			toPay.put("wxPrepayId", prepayId);
			BackendServer.sendJson(ex, 200, AppService.ok(obj("prepayId", prepayId, "orderNo", toPay.getString("orderNo"),
					"nonceStr", nonce, "timeStamp", time, "sign", new MD5().getMD5ofStr(prepayId + nonce + time + key))));
			return true;
		}
	}

	/** 报价页：订单内容和提交核保的链接 */
	static void quote(HttpExchange ex, JSONObject env, JSONObject order) throws Exception {
		html(ex, 200, "投保单", details(order) + "<p><a href=\"" + base(ex) + "front/carUnderWriteNotify?orderId="
				+ order.getString("orderId") + "&amp;" + signed(env).replace("&", "&amp;") + "\">提交核保</a></p>");
	}

	static void payPage(HttpExchange ex, JSONObject order) throws Exception {
		html(ex, order == null ? 404 : 200, "订单支付", order == null ? "<p>订单不存在</p>" : details(order)
				+ "<p>收款单位：" + esc(order.getString("payeeName")) + "</p><p>快钱收银台（测试环境，不会扣款）</p>");
	}

	static String details(JSONObject o) {
		return "<p>订单号：" + o.getString("orderNo") + "</p><p>状态：" + STATUS.getOrDefault(o.getString("orderStatus"), "无效")
				+ "</p><p>车牌号：" + esc(o.getString("plateNumber")) + "</p><p>被保险人：" + esc(o.getString("insurant"))
				+ "</p><p>保费：" + o.getString("prem") + "</p><p>下单时间：" + o.getString("operateDate") + "</p>";
	}

	static String hidden(JSONObject env) throws Exception {
		String json = env.toJSONString(), key = state.getString("desKey");
		return "<input type=\"hidden\" name=\"requestMessage\" value=\"" + TestDES.encode(key, json)
				+ "\"><input type=\"hidden\" name=\"sign\" value=\"" + new MD5().getMD5ofStr(key + json) + "\">";
	}

	/** 与 OrderMananer 相同的签名参数 */
	static String signed(JSONObject env) throws Exception {
		String json = env.toJSONString(), key = state.getString("desKey");
		return "requestMessage=" + URLEncoder.encode(TestDES.encode(key, json), "UTF-8") + "&sign=" + new MD5().getMD5ofStr(key + json);
	}

	static String base(HttpExchange ex) {
		return "http://" + ex.getRequestHeaders().getFirst("Host") + "/appService/";
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void html(HttpExchange ex, int status, String title, String body) throws Exception {
		BackendServer.send(ex, status, "text/html;charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
				+ title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}
}
