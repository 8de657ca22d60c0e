// Stand-in for appService's points mall, cart, shipping addresses and feedback, part of BackendServer (AppService
// decodes the request and dispatches here). State: integralProducts (the store, seeded in data.json, each with the
// colour its picture is drawn in), exchanges, carts, addresses, feedbacks; an exchange lowers the user's validIntegral
// and is written to HomeService's pointHistory.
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
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;

class MallService {

	/** 积分商城：商品按 scoreType 分组，同一类型里再按 scorepicturetype（卡种）分组，保持种子数据的顺序 */
	static JSONObject store(HttpExchange ex) {
		String picBase = "http://" + ex.getRequestHeaders().getFirst("Host") + "/appService/mallPic?code=";
		JSONArray groups = new JSONArray();
		for (Object o : list("integralProducts")) {
			JSONObject p = (JSONObject) o;
			JSONObject group = null;
			for (Object g : groups) {
				if (((JSONObject) g).getString("scoreType").equals(p.getString("scoreType"))
						&& ((JSONObject) g).getString("scorepicturetype").equals(p.getString("scorepicturetype"))) {
					group = (JSONObject) g;
				}
			}
			if (group == null) {
				group = obj("scoreType", p.getString("scoreType"), "scorepicturetype", p.getString("scorepicturetype"),
						"integralProducts", new JSONArray());
				groups.add(group);
			}
			group.getJSONArray("integralProducts").add(obj("scoreCode", p.getString("scoreCode"), "scoreName", p.getString("scoreName"),
					"scorepicturetype", p.getString("scorepicturetype"), "scoreType", p.getString("scoreType"),
					"scoreRealNum", p.getString("scoreRealNum"), "scoreCount", p.getString("scoreRealNum"),
					"scorePicUrl", picBase + p.getString("scoreCode")));
		}
		return ok(obj("groupIntegralProductList", groups));
	}

	/** 商品图片：一张商品颜色的 PNG */
	static void picture(HttpExchange ex) throws IOException {
		String code = BackendServer.form(ex, new byte[0]).get("code");
		JSONObject p = find("integralProducts", "scoreCode", code);
		if (p == null) {
			BackendServer.send(ex, 404, "text/plain", "no picture".getBytes());
			return;
		}
		BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(Integer.parseInt(p.getString("picColor"), 16)));
		g.fillRect(0, 0, 120, 80);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		BackendServer.send(ex, 200, "image/png", png.toByteArray());
	}

	/**
	 * 积分兑换：核对兑换密码和手机号，所需积分 = 单价 x 数量（单价见下），
	 * 可用积分不足时拒绝，否则扣减并记一条兑换记录
	 */
	static JSONObject exchange(JSONObject req) {
		JSONObject u = find("users", "userId", req.getString("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (u.getString("exchangePassword") == null || !u.getString("exchangePassword").equals(req.getString("payPassword"))) {
			return fail("兑换密码不正确");
		}
		JSONObject p = find("integralProducts", "scoreCode", req.getString("mdseCode"));
		if (p == null) {
			return fail("商品不存在");
		}
		String phone = req.getString("phone");
		if (phone == null || !phone.matches("^1\\d{10}$")) {
			return fail("手机号不正确");
		}
		// 卡类按商品单价；话费和自定义面额（exChangeType 5）按所选面值
		boolean card = ("1".equals(p.getString("scoreType")) || "2".equals(p.getString("scoreType")))
				&& !"5".equals(req.getString("exChangeType"));
		int num, price;
		try {
			num = Integer.parseInt(req.getString("exChangeNum"));
			price = Integer.parseInt(card ? p.getString("scoreRealNum") : req.getString("parValue"));
		} catch (NumberFormatException e) {
			return fail("兑换数量或面值不正确");
		}
		if (num <= 0 || price <= 0) {
			return fail("兑换数量或面值不正确");
		}
		int points = num * price, valid = u.getIntValue("validIntegral");
		if (points > valid) {
			return fail("积分不足：本次兑换需要" + points + "积分，可用积分" + valid);
		}
		u.put("validIntegral", valid - points);
		list("exchanges").add(obj("exchangeId", String.valueOf(list("exchanges").size() + 1), "userId", u.getString("userId"),
				"mdseCode", p.getString("scoreCode"), "productName", p.getString("scoreName"), "exChangeNum", num,
				"parValue", price, "points", points, "phone", phone, "time", now()));
		// 积分明细里记一笔支出
		list("pointHistory").add(obj("userId", u.getString("userId"), "pointRecode", "2", "historyType", "4", "historyDesc", "积分兑换",
				"achievedDate", now(), "integralNum", "-" + points, "productName", p.getString("scoreName"), "exchangeNum", String.valueOf(num)));
		return ok(obj("operationResult", "1", "resultMessage", "兑换成功，使用" + points + "积分，剩余" + (valid - points) + "积分"));
	}

	/** 加入购物车（有 productId 时，同一商品累加数量），并答复该用户的购物车 */
	static JSONObject addToCart(JSONObject req) {
		JSONObject u = find("users", "userId", req.getString("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		String productId = req.getString("productId");
		if (productId != null) {
			JSONObject p = find("integralProducts", "scoreCode", productId);
			int num;
			try {
				num = Integer.parseInt(req.getString("num"));
			} catch (NumberFormatException e) {
				num = 0;
			}
			if (p == null || num <= 0) {
				return fail("商品或数量不正确");
			}
			JSONObject item = null;
			for (Object o : list("carts")) {
				JSONObject c = (JSONObject) o;
				if (c.getString("userId").equals(u.getString("userId")) && c.getString("productId").equals(productId)) {
					item = c;
				}
			}
			if (item == null) {
				item = obj("shopCartId", String.valueOf(list("carts").size() + 1), "userId", u.getString("userId"),
						"productId", productId, "productName", p.getString("scoreName"), "productUrl", req.getString("productUrl"),
						"price", p.getIntValue("scoreRealNum"), "num", 0);
				list("carts").add(item);
			}
			item.put("num", item.getIntValue("num") + num);
			item.put("subtotal", item.getIntValue("num") * item.getIntValue("price"));
		}
		JSONArray items = new JSONArray();
		for (Object o : list("carts")) {
			if (((JSONObject) o).getString("userId").equals(u.getString("userId"))) {
				items.add(o);
			}
		}
		// 客户端按 shippingAddress 取购物车列表
		return ok(obj("shippingAddress", items));
	}

	/** 收货地址列表，city 为城市名称，cityCode 为其代码 */
	static JSONObject queryAddress(JSONObject req) {
		JSONArray out = new JSONArray();
		for (Object o : list("addresses")) {
			JSONObject a = (JSONObject) o;
			if (a.getString("userId").equals(req.getString("userId"))) {
				JSONObject city = city(a.getString("province"), a.getString("cityCode"));
				JSONObject r = (JSONObject) a.clone();
				r.put("city", city == null ? "" : city.getString("cityName"));
				out.add(r);
			}
		}
		return ok(obj("shippingAddress", out));
	}

	/** 省份名称下代码为 cityCode 的城市 */
	static JSONObject city(String province, String cityCode) {
		JSONObject area = find("areas", "wallName", province);
		if (area != null) {
			for (Object c : area.getJSONArray("cityList")) {
				if (((JSONObject) c).getString("cityId").equals(cityCode)) {
					return (JSONObject) c;
				}
			}
		}
		return null;
	}

	/** 新增（id 为空）或修改收货地址；设为默认时该用户其他地址取消默认 */
	static JSONObject saveAddress(JSONObject req) {
		String userId = req.getString("userId");
		if (find("users", "userId", userId) == null) {
			return fail("用户不存在");
		}
		if (city(req.getString("province"), req.getString("city")) == null) {
			return fail("请选择所在地区");
		}
		String takeName = req.getString("takeName"), mobile = req.getString("mobileNo"), postalCode = req.getString("postalCode");
		if (takeName == null || takeName.trim().isEmpty() || mobile == null || !mobile.matches("^1\\d{10}$")
				|| postalCode == null || !postalCode.matches("^\\d{6}$")) {
			return fail("收货人、手机号或邮编不正确");
		}
		String id = req.getString("id");
		JSONObject a;
		if (id == null || id.isEmpty()) {
			int max = 0;
			for (Object o : list("addresses")) {
				max = Math.max(max, Integer.parseInt(((JSONObject) o).getString("id")));
			}
			a = obj("id", String.valueOf(max + 1), "userId", userId);
			list("addresses").add(a);
		} else {
			a = find("addresses", "id", id);
			if (a == null || !userId.equals(a.getString("userId"))) {
				return fail("地址不存在");
			}
		}
		if ("1".equals(req.getString("ifDefault"))) {
			for (Object o : list("addresses")) {
				if (userId.equals(((JSONObject) o).getString("userId"))) {
					((JSONObject) o).put("ifDefault", "0");
				}
			}
		}
		a.put("takeName", takeName);
		a.put("mobileNo", mobile);
		a.put("province", req.getString("province"));
		a.put("cityCode", req.getString("city"));
		a.put("address", req.getString("address"));
		a.put("postalCode", postalCode);
		a.put("ifDefault", "1".equals(req.getString("ifDefault")) ? "1" : "0");
		return ok(obj("saveResult", "1", "id", a.getString("id")));
	}

	static JSONObject deleteAddress(JSONObject req) {
		for (Iterator<Object> it = list("addresses").iterator(); it.hasNext();) {
			JSONObject a = (JSONObject) it.next();
			if (a.getString("id").equals(req.getString("id")) && a.getString("userId").equals(req.getString("userId"))) {
				it.remove();
				return ok(obj("deleteResult", "1"));
			}
		}
		return fail("地址不存在");
	}

	static JSONObject feedback(JSONObject req) {
		String content = req.getString("content");
		if (find("users", "userId", req.getString("userId")) == null || content == null || content.trim().isEmpty()) {
			return fail("反馈失败");
		}
		list("feedbacks").add(obj("feedbackId", String.valueOf(list("feedbacks").size() + 1), "userId", req.getString("userId"),
				"content", content, "time", now()));
		return ok(obj("feedbackResult", "1"));
	}
}
