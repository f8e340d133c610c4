/**
 * Stand-in for the shop's back-end server: a JDK HttpServer answering every endpoint the app calls
 * with {"respCode":0,"respMsg":"…","data":…} (a refusal: respCode 1 and a readable respMsg), its
 * state in memory, seeded from /shop-seed.json on the classpath. In the seed a number under a key
 * ending in "_time" means days before now (negative: after now) and becomes Unix seconds as a string;
 * "{host}" becomes the server's address http://127.0.0.1:port/. Verification codes are "sent" by
 * printing them. Uploaded Base64 images are kept and served under up/, every seed image under img/ is
 * one small grey PNG, pages under page/ are a one-line HTML. A test may have the next request to a path
 * answered with a status and body of its own instead (failNext).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ShopServer {
	private static final int LIMIT = 10;
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR42mM4QyJgGNUwqmH4agAAWfdkH0+lDlAAAAAASUVORK5CYII=");
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private interface Route {
		Object run(Req r) throws Refusal;
	}

	private static class Refusal extends Exception {
		Refusal(String msg) {
			super(msg);
		}
	}

	/** Query and form parameters of one request; the last value of a key wins, a bare key is "". */
	private static class Req {
		final Map<String, String> p = new HashMap<>();

		String get(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}
	}

	private final HttpServer http;
	private final String base;
	private final JsonObject db;
	private final Map<String, Route> routes = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, String> uuids = new HashMap<>();
	private final Map<String, Map.Entry<Integer, String>> faults = new HashMap<>();
	private final Random random = new Random();
	private int nextId = 1000;

	private ShopServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + port() + "/";
		String seed = new String(ShopServer.class.getResourceAsStream("/shop-seed.json").readAllBytes(), UTF_8);
		db = JsonParser.parseString(seed.replace("{host}", base)).getAsJsonObject();
		times(db, now());
		routes();
		http.createContext("/", this::serve);
		http.start();
	}

	/** Starts the server on the port (0: a free one). */
	public static ShopServer start(int port) throws IOException {
		return new ShopServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The last verification code sent to the phone number, or null (the log shows it too). */
	public synchronized String lastCode(String tel) {
		return codes.get(tel);
	}

	/** The next request to the path (such as "shop/list_msg") is answered with this status and body. */
	public synchronized void failNext(String path, int status, String body) {
		faults.put(path, Map.entry(status, body));
	}

	public static void main(String[] args) throws IOException {
		ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("[shop-stub] listening on http://127.0.0.1:" + s.port() + "/");
	}

	private void routes() {
		routes.put("user/verify_code", r -> {
			String tel = r.get("tel");
			String code = String.valueOf(1000 + random.nextInt(9000)), uuid = UUID.randomUUID().toString();
			codes.put(tel, code);
			uuids.put(uuid, tel);
			System.out.println("[shop-stub] verify code for " + tel + ": " + code);
			return obj("uuid", uuid);
		});
		routes.put("shop/login", r -> {
			JsonObject s = byTel(r.get("tel"));
			if (!str(s, "password").equals(r.get("password"))) throw new Refusal("密码错误");
			return pub(s);
		});
		routes.put("shop/reg", r -> {
			String tel = r.get("tel");
			for (JsonElement e : arr("shops")) if (str(e, "tel").equals(tel)) throw new Refusal("该手机号已注册");
			code(r);
			JsonObject s = obj("shop_id", id(), "tel", tel, "password", r.get("password"), "token", UUID.randomUUID().toString(), "is_active", "0");
			arr("shops").add(s);
			return obj("shop_id", str(s, "shop_id"), "tel", tel);
		});
		routes.put("shop/reg2", r -> {
			put(shop(r), "shop_name", r.get("shop_name"), "city", r.get("city"), "area", r.get("area"), "address", r.get("address"),
					"boss_real_name", r.get("boss_real_name"), "id_card", r.get("id_card"), "id_card_img_front", image(r.get("id_card_img_front")),
					"id_card_img_back", image(r.get("id_card_img_back")), "is_active", "1");
			return null;
		});
		routes.put("shop/forget_password", r -> {
			JsonObject s = byTel(r.get("tel"));
			code(r);
			s.addProperty("password", r.get("password"));
			return null;
		});
		routes.put("user/get_about_us", r -> db.get("about"));
		routes.put("shop/settings", r -> {
			JsonObject s = auth(r);
			if (!r.get("shop_img").trim().isEmpty()) s.addProperty("shop_img", image(r.get("shop_img")));
			for (String k : new String[]{"city", "area", "address"}) if (!r.get(k).isEmpty()) s.addProperty(k, r.get(k));
			return pub(s);
		});
		routes.put("shop/save_open_close_time", r -> {
			JsonObject s = auth(r);
			put(s, "open_time", r.get("open_time"), "close_time", r.get("close_time"));
			return null;
		});
		routes.put("shop/set_lng_lat", r -> {
			put(shop(r), "lng", r.get("lng"), "lat", r.get("lat"));
			return null;
		});

		routes.put("shop/order_list", r -> {
			String status = r.get("status");
			List<JsonElement> l = new ArrayList<>();
			for (JsonObject o : own("orders", auth(r))) {
				if (!status.equals("99") && !status.equals(str(o, "status"))) continue;
				JsonObject info = o.deepCopy();
				info.remove("order_detail");
				JsonObject row = new JsonObject();
				row.add("order_info", info);
				row.add("order_detail", o.get("order_detail"));
				l.add(row);
			}
			return page(l, pageNo(r), LIMIT);
		});
		routes.put("shop/order_detail", r -> order(r));
		routes.put("shop/set_delivery_way", r -> {
			JsonObject o = order(r);
			if (!str(o, "status").equals("1")) throw new Refusal("该订单当前不能选择配送方式");
			put(o, "status", "2", "delivery_way", r.get("delivery_way"));
			return null;
		});
		routes.put("shop/order_confirm", r -> {
			JsonObject o = order(r);
			if (!str(o, "status").equals("2") || !str(o, "delivery_way").equals("2")) throw new Refusal("该订单当前不能确认完成");
			o.addProperty("status", "3");
			return null;
		});
		routes.put("shop/consumption_list", r -> {
			String t = r.get("s_type");
			long from = t.equals("1") ? now() - 30 * 86400L : t.equals("2") ? now() - 90 * 86400L : 0;
			List<JsonElement> l = new ArrayList<>();
			BigDecimal sum = BigDecimal.ZERO;
			for (JsonObject o : own("orders", auth(r))) {
				if (str(o, "status").equals("0") || Long.parseLong(str(o, "add_time")) < from) continue;
				l.add(o);
				sum = sum.add(new BigDecimal(str(o, "total")));
			}
			JsonObject d = page(l, pageNo(r), LIMIT), list = new JsonObject();
			list.add("order", d.get("list"));
			list.add("total", obj("total", sum.setScale(2, RoundingMode.HALF_UP).toPlainString()));
			d.add("list", list);
			return d;
		});

		routes.put("shop/get_goods_list_by_shop_id", r -> page(own("goods", auth(r)), pageNo(r), LIMIT));
		routes.put("shop/get_goods_detail", r -> item("goods", auth(r), "goods_id", r.get("goods_id"), "商品不存在"));
		routes.put("shop/list_unit", r -> arr("units"));
		routes.put("shop/list_goods_category", r -> arr("categories"));
		routes.put("shop/add_goods", r -> {
			JsonObject g = obj("goods_id", id(), "shop_id", str(auth(r), "shop_id"));
			goods(g, r);
			addFirst("goods", g);
			return null;
		});
		routes.put("shop/save_goods", r -> {
			goods(item("goods", auth(r), "goods_id", r.get("goods_id"), "商品不存在"), r);
			return null;
		});
		routes.put("shop/del_goods", r -> {
			arr("goods").remove(item("goods", auth(r), "goods_id", r.get("goods_id"), "商品不存在"));
			return null;
		});
		routes.put("store/ProductDetail", r -> {
			for (JsonElement e : arr("goods")) {
				if (!str(e, "goods_id").equals(r.get("productId"))) continue;
				JsonObject g = e.getAsJsonObject();
				JsonArray imgs = new JsonArray();
				for (int i = 1; i <= 3; i++) if (!str(g, "goods_img" + i).isEmpty()) imgs.add(str(g, "goods_img" + i));
				String price = str(g, "price").matches("0*(\\.0*)?") ? str(g, "old_price") : str(g, "price");
				JsonObject d = obj("goods_name", str(g, "goods_name"), "price", price, "amount", str(g, "amount"), "unit", str(g, "unit"),
						"description", str(g, "description"));
				d.add("goods_img1", imgs);
				return d;
			}
			throw new Refusal("商品不存在");
		});

		routes.put("shop/list_new", r -> page(own("prerelease", auth(r)), pageNo(r), LIMIT));
		routes.put("shop/listall_new", r -> page(own("candidates", auth(r)), pageNo(r), LIMIT));
		routes.put("shop/add_new", r -> {
			JsonObject s = auth(r), c = item("candidates", s, "goods.goods_id", r.get("goods_id"), "活动商品不存在");
			for (JsonObject e : own("prerelease", s)) if (str(e, "goods.goods_id").equals(r.get("goods_id"))) throw new Refusal("该商品已报名");
			JsonObject e = c.deepCopy(), g = e.getAsJsonObject("goods");
			put(g, "add_time", "" + now(), "audit_status", "0");
			addFirst("prerelease", e);
			return null;
		});
		routes.put("shop/del_new", r -> {
			arr("prerelease").remove(item("prerelease", auth(r), "goods.goods_id", r.get("goods_id"), "该商品未报名"));
			return null;
		});

		routes.put("shop/list_msg", r -> page(own("messages", auth(r)), pageNo(r), LIMIT));
		routes.put("shop/get_msg", r -> {
			JsonObject m = item("messages", auth(r), "msg_id", r.get("msg_id"), "消息不存在");
			m.addProperty("msg_status", "1");
			return m;
		});
		routes.put("shop/del_msg", r -> {
			arr("messages").remove(item("messages", auth(r), "msg_id", r.get("msg_id"), "消息不存在"));
			return null;
		});

		routes.put("shop/account_balance", r -> obj("balance", str(auth(r), "balance")));
		routes.put("shop/withdraw", r -> {
			JsonObject s = auth(r);
			BigDecimal balance = new BigDecimal(str(s, "balance")), amount = new BigDecimal(r.get("amount")).setScale(2, RoundingMode.HALF_UP);
			JsonObject card = item("cards", s, "bankcard_id", r.get("bankcard_id"), "请选择银行卡");
			code(r);
			s.addProperty("balance", balance.subtract(amount).setScale(2, RoundingMode.HALF_UP).toPlainString());
			addFirst("withdrawals", obj("shop_id", str(s, "shop_id"), "add_time", "" + now(), "amount", amount.toPlainString(),
					"status", "0", "bank_name", str(card, "bank_name"), "card_no", str(card, "card_no")));
			return null;
		});
		routes.put("shop/list_withdraw", r -> page(own("withdrawals", auth(r)), pageNo(r), LIMIT));
		routes.put("shop/list_bankcard", r -> whole(own("cards", auth(r))));
		routes.put("shop/list_bank", r -> wrap(arr("banks")));
		routes.put("shop/add_bankcard", r -> {
			JsonObject s = auth(r);
			String no = r.get("card_no");
			for (JsonObject c : own("cards", s)) if (str(c, "card_no").equals(no)) throw new Refusal("该银行卡已添加");
			code(r);
			addFirst("cards", obj("bankcard_id", id(), "shop_id", str(s, "shop_id"), "owner_name", r.get("owner_name"), "card_no", no,
					"idcard", r.get("idcard"), "bank_name", r.get("bank_name")));
			return null;
		});
		routes.put("shop/del_bankcard", r -> {
			arr("cards").remove(item("cards", auth(r), "bankcard_id", r.get("bankcard_id"), "银行卡不存在"));
			return null;
		});

		routes.put("shop/list_discount", r -> whole(own("coupons", auth(r))));
		routes.put("shop/list_discount_type", r -> {
			auth(r);
			return wrap(arr("discount_types"));
		});
		routes.put("shop/add_discount", r -> {
			JsonObject s = auth(r), t = null;
			for (JsonElement e : arr("discount_types")) if (str(e, "discount_type_id").equals(r.get("discount_type_id"))) t = e.getAsJsonObject();
			addFirst("coupons", obj("discount_id", id(), "shop_id", str(s, "shop_id"), "discount_type_id", str(t, "discount_type_id"),
					"discount_img", str(t, "discount_img"), "discount", str(t, "discount"), "condition", str(t, "condition")));
			return null;
		});
		routes.put("shop/del_discount", r -> {
			arr("coupons").remove(item("coupons", auth(r), "discount_id", r.get("discount_id"), "优惠券不存在"));
			return null;
		});

		routes.put("shop/list_evaluation", r -> page(own("evaluations", auth(r)), pageNo(r), LIMIT));
		routes.put("shop/supplier_info_list", r -> {
			auth(r);
			return page(arr("suppliers").asList(), pageNo(r), LIMIT);
		});
		routes.put("mobile/store/storeList", r -> page(arr("stores").asList(), pageNo(r), LIMIT));
	}

	private synchronized void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			byte[] file = path.startsWith("img/") ? PNG : files.get(path);
			if (file != null) {
				send(ex, 200, path.endsWith(".jpg") ? "image/jpeg" : "image/png", file);
				return;
			}
			if (path.startsWith("page/")) {
				send(ex, 200, "text/html; charset=utf-8", ("<html><body><h3>" + path.substring(5) + "</h3></body></html>").getBytes(UTF_8));
				return;
			}
			Route route = routes.get(path);
			if (route == null) {
				send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
				return;
			}
			Req r = new Req();
			form(ex.getRequestURI().getRawQuery(), r.p);
			form(new String(ex.getRequestBody().readAllBytes(), UTF_8), r.p);
			Map.Entry<Integer, String> fault = faults.remove(path);
			if (fault != null) {
				send(ex, fault.getKey(), "text/plain; charset=utf-8", fault.getValue().getBytes(UTF_8));
				return;
			}
			JsonObject out = new JsonObject();
			try {
				Object data = route.run(r);
				out.addProperty("respCode", 0);
				out.addProperty("respMsg", "操作成功");
				if (data != null) out.add("data", GSON.toJsonTree(data));
			} catch (Refusal e) {
				out.addProperty("respCode", 1);
				out.addProperty("respMsg", e.getMessage());
			}
			send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	private static void form(String s, Map<String, String> into) {
		if (s == null) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			into.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
		}
	}

	/** Replaces every number under a key ending in "_time" (days before now) with Unix seconds as a string. */
	private static void times(JsonElement e, long now) {
		if (e.isJsonArray()) for (JsonElement c : e.getAsJsonArray()) times(c, now);
		if (!e.isJsonObject()) return;
		for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
			JsonElement v = m.getValue();
			if (m.getKey().endsWith("_time") && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber())
				m.setValue(new JsonPrimitive("" + (now - Math.round(v.getAsDouble() * 86400))));
			else times(v, now);
		}
	}

	private JsonObject shop(Req r) throws Refusal {
		for (JsonElement e : arr("shops")) if (str(e, "shop_id").equals(r.get("shop_id"))) return e.getAsJsonObject();
		throw new Refusal("商户不存在");
	}

	private JsonObject auth(Req r) throws Refusal {
		JsonObject s = shop(r);
		if (!str(s, "token").equals(r.get("token"))) throw new Refusal("登录已失效，请重新登录");
		return s;
	}

	private JsonObject byTel(String tel) throws Refusal {
		for (JsonElement e : arr("shops")) if (str(e, "tel").equals(tel)) return e.getAsJsonObject();
		throw new Refusal("该手机号尚未注册");
	}

	/** Checks verify_code against the code sent to the phone of uuid, and that phone against tel. */
	private void code(Req r) throws Refusal {
		String tel = uuids.get(r.get("uuid"));
		if (!r.get("verify_code").trim().equals(codes.get(tel)) || !r.get("tel").equals(tel))
			throw new Refusal("验证码错误");
		codes.remove(tel);
	}

	private JsonObject order(Req r) throws Refusal {
		return item("orders", auth(r), "order_id", r.get("order_id"), "订单不存在");
	}

	/** Fills a product from the upload/edit form; images are replaced by the ones sent. */
	private void goods(JsonObject g, Req r) {
		JsonArray cats = new JsonArray(), list = new JsonArray();
		for (int i = 0; r.p.containsKey("cate_id[" + i + "]"); i++) {
			JsonObject c = new JsonObject();
			for (String k : new String[]{"cate_id", "cate_name", "pid", "pname", "cate_img"}) c.addProperty(k, r.get(k + "[" + i + "]"));
			cats.add(c);
		}
		put(g, "goods_name", r.get("goods_name"), "amount", r.get("amount"), "unit", r.get("unit"), "old_price", r.get("old_price"),
				"price", r.get("price").trim().isEmpty() ? "0" : r.get("price"), "description", r.get("description"));
		g.add("goods_categories", cats);
		for (int i = 1; i <= 3; i++) {
			g.remove("goods_img" + i);
			if (!r.get("goods_img" + i).isEmpty()) g.addProperty("goods_img" + i, image(r.get("goods_img" + i)));
		}
		for (int i = 0; i < 10; i++) if (!r.get("goods_imgs[" + i + "]").isEmpty()) list.add(obj("img", image(r.get("goods_imgs[" + i + "]"))));
		g.add("goods_img_list", list);
	}

	/** Decodes a Base64 image (line breaks allowed), keeps it and returns its URL. */
	private String image(String b64) {
		byte[] b = Base64.getMimeDecoder().decode(b64);
		String name = "up/" + id() + (b[0] == (byte) 0x89 ? ".png" : ".jpg");
		files.put(name, b);
		return base + name;
	}

	/** A paged list: data {"list","totalCount" (string),"limit","currentPage","nextPage","hasNextPage"}. */
	private static JsonObject page(List<? extends JsonElement> all, int p, int limit) {
		JsonArray list = new JsonArray();
		for (int i = (p - 1) * limit; i < Math.min(all.size(), p * limit); i++) list.add(all.get(i));
		JsonObject d = new JsonObject();
		d.add("list", list);
		d.addProperty("totalCount", "" + all.size());
		d.addProperty("limit", limit);
		d.addProperty("currentPage", p);
		d.addProperty("nextPage", p + 1);
		d.addProperty("hasNextPage", p * limit < all.size());
		return d;
	}

	/** The whole list as one page, for the lists the app asks for without a page number. */
	private static JsonObject whole(List<JsonObject> all) {
		return page(all, 1, all.size());
	}

	private static int pageNo(Req r) {
		try {
			return Math.max(1, Integer.parseInt(r.get("page").trim()));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private JsonArray arr(String k) {
		return db.getAsJsonArray(k);
	}

	private List<JsonObject> own(String k, JsonObject shop) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement o : arr(k)) if (str(o, "shop_id").equals(str(shop, "shop_id"))) l.add(o.getAsJsonObject());
		return l;
	}

	private JsonObject item(String k, JsonObject shop, String key, String val, String msg) throws Refusal {
		for (JsonObject o : own(k, shop)) if (str(o, key).equals(val)) return o;
		throw new Refusal(msg);
	}

	private void addFirst(String k, JsonObject o) {
		arr(k).asList().add(0, o);
	}

	/** The value at a dotted path as text, "" when absent. */
	private static String str(JsonElement o, String path) {
		for (String k : path.split("\\.")) o = o == null || !o.isJsonObject() ? null : o.getAsJsonObject().get(k);
		return o == null || o.isJsonNull() ? "" : o.getAsString();
	}

	private static JsonObject obj(String... kv) {
		return put(new JsonObject(), kv);
	}

	private static JsonObject put(JsonObject o, String... kv) {
		for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
		return o;
	}

	private static JsonObject wrap(JsonArray list) {
		JsonObject d = new JsonObject();
		d.add("list", list);
		return d;
	}

	private static JsonObject pub(JsonObject shop) {
		JsonObject o = shop.deepCopy();
		o.remove("password");
		o.remove("balance");
		return o;
	}

	private String id() {
		return "" + nextId++;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
