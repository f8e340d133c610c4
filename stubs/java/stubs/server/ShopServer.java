/**
 * Stand-in for the shop's back-end server: a JDK HttpServer answering every endpoint the app calls
 * with {"respCode":0,"respMsg":"…","data":…} (a refusal: respCode 1 and a readable respMsg), its
 * state in memory, seeded from /shop-seed.json on the classpath. In the seed a number under a key
 * ending in "_time" means days before now (negative: after now) and becomes Unix seconds as a string;
 * "{host}" in any string becomes http://host:port/ of the request. Verification codes are "sent" by
 * printing them. Uploaded Base64 images are kept and served under up/, seed images under img/ are
 * generated solid-colour PNGs, pages under page/ are a one-line HTML.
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

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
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
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ShopServer {
	private static final int LIMIT = 10;
	private static final String HOST = "{host}";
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

		String need(String k, String msg) throws Refusal {
			if (get(k).trim().isEmpty()) throw new Refusal(msg);
			return get(k);
		}
	}

	private final HttpServer http;
	private final JsonObject db;
	private final Map<String, Route> routes = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, String> uuids = new HashMap<>();
	private final Random random = new Random();
	private int nextId = 1000;

	private ShopServer(int port) throws IOException {
		db = JsonParser.parseReader(new InputStreamReader(ShopServer.class.getResourceAsStream("/shop-seed.json"), UTF_8)).getAsJsonObject();
		times(db, System.currentTimeMillis() / 1000);
		routes();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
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

	public void stop() {
		http.stop(0);
	}

	/** The last verification code sent to the phone number, or null (the log shows it too). */
	public synchronized String lastCode(String tel) {
		return codes.get(tel);
	}

	public static void main(String[] args) throws IOException {
		ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("[shop-stub] listening on http://127.0.0.1:" + s.port() + "/");
	}

	private void routes() {
		routes.put("user/verify_code", r -> {
			String tel = r.get("tel");
			if (!tel.matches("1\\d{10}")) throw new Refusal("手机号码格式不正确");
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
			if (!tel.matches("1\\d{10}")) throw new Refusal("手机号码格式不正确");
			for (JsonElement e : arr("shops")) if (str(e, "tel").equals(tel)) throw new Refusal("该手机号已注册");
			String pwd = r.need("password", "请输入密码");
			code(r);
			JsonObject s = obj("shop_id", id(), "tel", tel, "password", pwd, "token", UUID.randomUUID().toString(), "is_active", "0",
					"shop_name", "", "shop_img", "", "city", "", "area", "", "address", "", "open_time", "08:00", "close_time", "20:00",
					"lat", "", "lng", "", "balance", "0.00");
			arr("shops").add(s);
			return obj("shop_id", str(s, "shop_id"), "tel", tel);
		});
		routes.put("shop/reg2", r -> {
			JsonObject s = shop(r);
			put(s, "shop_name", r.need("shop_name", "店铺名称不能为空"), "address", r.need("address", "请选择店铺地址"),
					"boss_real_name", r.need("boss_real_name", "真实姓名不能为空"), "id_card", r.need("id_card", "身份证号码不能为空"));
			String front = r.need("id_card_img_front", "请上传身份证照片"), back = r.need("id_card_img_back", "请上传身份证照片");
			put(s, "city", r.get("city"), "area", r.get("area"), "id_card_img_front", image(front), "id_card_img_back", image(back), "is_active", "1");
			return null;
		});
		routes.put("shop/forget_password", r -> {
			JsonObject s = byTel(r.get("tel"));
			String pwd = r.need("password", "请输入新密码");
			code(r);
			s.addProperty("password", pwd);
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
			put(s, "open_time", r.need("open_time", "请选择营业时间"), "close_time", r.need("close_time", "请选择营业时间"));
			return pub(s);
		});
		routes.put("shop/set_lng_lat", r -> {
			put(shop(r), "lng", r.need("lng", "请选择店铺位置"), "lat", r.need("lat", "请选择店铺位置"));
			return null;
		});

		routes.put("shop/order_list", r -> {
			String status = r.get("status");
			List<JsonElement> l = new ArrayList<>();
			for (JsonObject o : own("orders", auth(r))) {
				if (!status.isEmpty() && !status.equals("99") && !status.equals(str(o, "status"))) continue;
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
			String way = r.get("delivery_way");
			if (!way.equals("1") && !way.equals("2")) throw new Refusal("请选择配送方式");
			if (!str(o, "status").equals("1")) throw new Refusal("该订单当前不能选择配送方式");
			put(o, "status", "2", "delivery_way", way);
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
			JsonObject s = auth(r), g = obj("goods_id", id(), "shop_id", str(s, "shop_id"), "add_time", "" + now());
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
				JsonObject d = obj("goods_id", str(g, "goods_id"), "goods_name", str(g, "goods_name"), "price", price, "old_price", str(g, "old_price"),
						"amount", str(g, "amount"), "unit", str(g, "unit"), "description", str(g, "description"));
				d.add("goods_img1", imgs);
				return d;
			}
			throw new Refusal("商品不存在");
		});

		routes.put("shop/list_new", r -> page(own("prerelease", auth(r)), pageNo(r), LIMIT));
		routes.put("shop/listall_new", r -> {
			List<JsonObject> l = own("candidates", auth(r));
			return page(l, 1, Math.max(1, l.size()));
		});
		routes.put("shop/add_new", r -> {
			JsonObject s = auth(r), c = item("candidates", s, "goods.goods_id", r.get("goods_id"), "活动商品不存在");
			for (JsonObject e : own("prerelease", s)) if (str(e, "goods.goods_id").equals(r.get("goods_id"))) throw new Refusal("该商品已报名");
			JsonObject e = c.deepCopy(), g = e.getAsJsonObject("goods");
			put(g, "add_time", "" + now(), "audit_status", "0");
			g.remove("start_time");
			g.remove("ent_time");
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
			BigDecimal amount, balance = new BigDecimal(str(s, "balance"));
			try {
				amount = new BigDecimal(r.get("amount").trim()).setScale(2, RoundingMode.HALF_UP);
			} catch (NumberFormatException e) {
				throw new Refusal("请输入正确的提现金额");
			}
			if (amount.signum() <= 0) throw new Refusal("请输入正确的提现金额");
			if (amount.compareTo(balance) > 0) throw new Refusal("提现金额不能大于账户余额");
			JsonObject card = item("cards", s, "bankcard_id", r.get("bankcard_id"), "请选择银行卡");
			code(r);
			s.addProperty("balance", balance.subtract(amount).setScale(2, RoundingMode.HALF_UP).toPlainString());
			addFirst("withdrawals", obj("withdraw_id", id(), "shop_id", str(s, "shop_id"), "add_time", "" + now(), "amount", amount.toPlainString(),
					"status", "0", "bank_name", str(card, "bank_name"), "card_no", str(card, "card_no")));
			return null;
		});
		routes.put("shop/list_withdraw", r -> page(own("withdrawals", auth(r)), pageNo(r), LIMIT));
		routes.put("shop/list_bankcard", r -> {
			List<JsonObject> l = own("cards", auth(r));
			return page(l, 1, Math.max(1, l.size()));
		});
		routes.put("shop/list_bank", r -> wrap(arr("banks")));
		routes.put("shop/add_bankcard", r -> {
			JsonObject s = auth(r);
			String bank = r.need("bank_name", "请选择开户银行"), owner = r.need("owner_name", "请输入持卡人姓名"), no = r.get("card_no").trim();
			if (!no.matches("\\d{12,19}")) throw new Refusal("请输入正确的银行卡号");
			if (r.get("idcard").trim().length() != 18) throw new Refusal("请输入正确的身份证号码");
			for (JsonObject c : own("cards", s)) if (str(c, "card_no").equals(no)) throw new Refusal("该银行卡已添加");
			code(r);
			String t = "" + now();
			addFirst("cards", obj("bankcard_id", id(), "shop_id", str(s, "shop_id"), "owner_name", owner, "card_no", no,
					"idcard", r.get("idcard").trim(), "bank_name", bank, "add_time", t, "update_time", t));
			return null;
		});
		routes.put("shop/del_bankcard", r -> {
			arr("cards").remove(item("cards", auth(r), "bankcard_id", r.get("bankcard_id"), "银行卡不存在"));
			return null;
		});

		routes.put("shop/list_discount", r -> {
			List<JsonObject> l = own("coupons", auth(r));
			return page(l, 1, Math.max(1, l.size()));
		});
		routes.put("shop/list_discount_type", r -> {
			auth(r);
			return wrap(arr("discount_types"));
		});
		routes.put("shop/add_discount", r -> {
			JsonObject s = auth(r), t = null;
			for (JsonElement e : arr("discount_types")) if (str(e, "discount_type_id").equals(r.get("discount_type_id"))) t = e.getAsJsonObject();
			if (t == null) throw new Refusal("请选择优惠券");
			for (JsonObject c : own("coupons", s)) if (str(c, "discount_type_id").equals(str(t, "discount_type_id"))) throw new Refusal("请不要添加重复的优惠券");
			addFirst("coupons", obj("discount_id", id(), "shop_id", str(s, "shop_id"), "discount_type_id", str(t, "discount_type_id"),
					"discount_img", str(t, "discount_img"), "discount", str(t, "discount"), "condition", str(t, "condition"),
					"add_time", "" + now(), "expire_time", "" + (now() + 30 * 86400L)));
			return null;
		});
		routes.put("shop/del_discount", r -> {
			arr("coupons").remove(item("coupons", auth(r), "discount_id", r.get("discount_id"), "优惠券不存在"));
			return null;
		});

		routes.put("shop/list_evaluation", r -> page(own("evaluations", auth(r)), pageNo(r), LIMIT));
		routes.put("shop/supplier_info_list", r -> {
			auth(r);
			return page(list(arr("suppliers")), pageNo(r), LIMIT);
		});
		routes.put("mobile/store/storeList", r -> page(list(arr("stores")), pageNo(r), LIMIT));
	}

	private synchronized void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1), host = ex.getRequestHeaders().getFirst("Host");
			byte[] file = path.startsWith("img/") ? png(path.hashCode()) : files.get(path);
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
			String base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
			send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).replace(HOST, base).getBytes(UTF_8));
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

	/** Checks verify_code against the code sent to the phone of uuid (or of tel when uuid is unknown). */
	private void code(Req r) throws Refusal {
		String tel = uuids.getOrDefault(r.get("uuid"), r.get("tel")), code = r.get("verify_code").trim();
		if (code.isEmpty() || !code.equals(codes.get(tel)) || !r.get("tel").isEmpty() && !tel.equals(r.get("tel")))
			throw new Refusal("验证码错误");
		codes.remove(tel);
	}

	private JsonObject order(Req r) throws Refusal {
		return item("orders", auth(r), "order_id", r.get("order_id"), "订单不存在");
	}

	/** Fills a product from the upload/edit form; images are replaced by the ones sent. */
	private void goods(JsonObject g, Req r) throws Refusal {
		String name = r.need("goods_name", "请输入商品名称"), oldPrice = r.need("old_price", "请输入原价");
		JsonArray cats = new JsonArray(), list = new JsonArray();
		for (int i = 0; r.p.containsKey("cate_id[" + i + "]"); i++) {
			JsonObject c = new JsonObject();
			for (String k : new String[]{"cate_id", "cate_name", "pid", "pname", "cate_img"}) c.addProperty(k, r.get(k + "[" + i + "]"));
			cats.add(c);
		}
		if (cats.size() == 0) throw new Refusal("请选择商品分类");
		List<String> main = new ArrayList<>();
		for (int i = 1; i <= 3; i++) if (!r.get("goods_img" + i).trim().isEmpty()) main.add(r.get("goods_img" + i));
		if (main.isEmpty()) throw new Refusal("请上传商品图片");
		put(g, "goods_name", name, "amount", r.get("amount"), "unit", r.get("unit"), "old_price", oldPrice,
				"price", r.get("price").trim().isEmpty() ? "0" : r.get("price"), "description", r.get("description"));
		g.add("goods_categories", cats);
		for (int i = 1; i <= 3; i++) g.remove("goods_img" + i);
		for (int i = 0; i < main.size(); i++) g.addProperty("goods_img" + (i + 1), image(main.get(i)));
		for (int i = 0; i < 10; i++) if (!r.get("goods_imgs[" + i + "]").trim().isEmpty()) list.add(obj("img", image(r.get("goods_imgs[" + i + "]"))));
		g.add("goods_img_list", list);
	}

	/** Decodes a Base64 image (line breaks allowed), keeps it and returns its URL. */
	private String image(String b64) throws Refusal {
		byte[] b;
		try {
			b = Base64.getMimeDecoder().decode(b64.replace(' ', '+'));
		} catch (IllegalArgumentException e) {
			throw new Refusal("图片格式错误");
		}
		if (b.length == 0) throw new Refusal("图片格式错误");
		String name = "up/" + id() + (b[0] == (byte) 0x89 ? ".png" : ".jpg");
		files.put(name, b);
		return HOST + name;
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

	private static List<JsonObject> list(JsonArray a) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : a) l.add(e.getAsJsonObject());
		return l;
	}

	private List<JsonObject> own(String k, JsonObject shop) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : list(arr(k))) if (str(o, "shop_id").equals(str(shop, "shop_id"))) l.add(o);
		return l;
	}

	private JsonObject item(String k, JsonObject shop, String key, String val, String msg) throws Refusal {
		for (JsonObject o : own(k, shop)) if (str(o, key).equals(val)) return o;
		throw new Refusal(msg);
	}

	private void addFirst(String k, JsonObject o) {
		JsonArray a = new JsonArray();
		a.add(o);
		a.addAll(arr(k));
		db.add(k, a);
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

	/** A 16x16 PNG of one colour. */
	private static byte[] png(int rgb) throws IOException {
		int w = 16;
		byte[] raw = new byte[w * (w * 3 + 1)];
		for (int i = 0; i < raw.length; i++) raw[i] = i % (w * 3 + 1) == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((i % (w * 3 + 1) - 1) % 3)));
		ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		}
		out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
		chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(UTF_8));
		crc.update(data);
		d.writeInt(data.length);
		d.writeBytes(type);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
