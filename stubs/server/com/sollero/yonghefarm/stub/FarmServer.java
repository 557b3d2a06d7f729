/*
 * FarmServer: a small working replacement of the app's server, for the tests and the start; it is
 * not the real server. It answers every call the app makes (the mcsf handlers, user_avatar_upload and
 * wxpay_request among them) on 127.0.0.1 from its catalogue (stubs/server/farm-data.json, or the
 * system property farm.data) and keeps users, logins, SMS codes, addresses, orders, balances,
 * feedback and avatars in memory. No SMS gateway is here: each code goes to System.out.
 * Alone: java -cp <classes>:<android-all jar> com.sollero.yonghefarm.stub.FarmServer [port]
 */
package com.sollero.yonghefarm.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FarmServer implements HttpHandler {
	public static final String WX_APPID = "wx0000000000000000";
	static final String WX_PARTNER = "1000000000", WX_KEY = "00000000000000000000000000000000";
	static final String NO_LOGIN = "登录已失效，请重新登录";
	static final String[] ADDRESS = { "accept_name", "mobile", "area", "address" };
	static final String[] CARD = { "card_type", "annual_fee", "annual_count", "used_annual_count", "vegetables_quantity",
			"used_vegetables_quantity", "eggs_quantity", "used_eggs_quantity", "rice_quantity", "used_rice_quantity" };
	static final List<String> LOGIN = List.of("user_center", "user_info_edit", "user_re_password", "feedback", "user_recharge_info",
			"user_add_recharge_card", "user_address_list", "user_address_add", "user_address_edit", "user_address_del", "cart_info",
			"user_order_list", "user_order_cancel", "pay_confirm", "wxpay_request", "user_avatar_upload");

	private final HttpServer server;
	private final JSONObject data;
	private final Map<Integer, JSONObject> articles = new HashMap<>(), products = new LinkedHashMap<>(), items = new LinkedHashMap<>();
	private final Map<Integer, JSONArray> areas = new HashMap<>();// 上级id → 下级地区
	private final List<JSONObject> users = new ArrayList<>(), addresses = new ArrayList<>(), orders = new ArrayList<>(), feedback = new ArrayList<>();
	private final Map<String, JSONObject> tokens = new HashMap<>();
	private final Map<String, String> sms = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 1;
	private String base;// 本次请求的 http://host:port/

	private FarmServer(int port) throws IOException {
		try {
			data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("farm.data", "stubs/server/farm-data.json"))), StandardCharsets.UTF_8));
			for (String k : new String[] { "AdWords", "TopNews" })
				for (int i = 0; i < data.getJSONArray(k).length(); i++)
					articles.put(data.getJSONArray(k).getJSONObject(i).getInt("id"), data.getJSONArray(k).getJSONObject(i));
			load("ProductCategories", "products", products);
			load("DistributionCategories", "items", items);
			loadAreas(data.getJSONArray("Areas"), 0, 1);
			for (int i = 0; i < data.getJSONArray("Users").length(); i++)
				users.add(data.getJSONArray("Users").getJSONObject(i).put("id", nextId++));
		} catch (JSONException e) {
			throw new IOException("farm data: " + e.getMessage(), e);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
	}

	private void load(String catKey, String listKey, Map<Integer, JSONObject> into) throws JSONException {
		JSONArray cats = data.getJSONArray(catKey);
		for (int i = 0; i < cats.length(); i++)
			for (int j = 0; j < cats.getJSONObject(i).getJSONArray(listKey).length(); j++) {
				JSONObject a = cats.getJSONObject(i).getJSONArray(listKey).getJSONObject(j).put("category_id", cats.getJSONObject(i).getInt("id"));
				into.put(a.getInt("id"), a);
				articles.put(a.getInt("id"), a);
			}
	}

	private void loadAreas(JSONArray list, int parent, int layer) throws JSONException {
		JSONArray rows = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			JSONObject a = list.getJSONObject(i);
			rows.put(new JSONObject().put("id", a.getInt("id")).put("title", a.getString("title")).put("parent_id", parent).put("AreaLayer", layer));
			if (a.has("children")) loadAreas(a.getJSONArray("children"), a.getInt("id"), layer + 1);
		}
		areas.put(parent, rows);
	}

	public static FarmServer start(int port) throws IOException {
		FarmServer s = new FarmServer(port);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** 最后发给该手机号的短信验证码 */
	public synchronized String smsCode(String mobile) {
		return sms.get(mobile);
	}

	public static void main(String[] args) throws IOException {
		FarmServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("FarmServer listening on http://localhost:" + s.port() + "/");
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String uri = ex.getRequestURI().toString();// 保留 //m/view.aspx 的双斜杠
		int q = uri.indexOf('?');
		String path = (q < 0 ? uri : uri.substring(0, q)).replaceAll("/+", "/").substring(1);
		Object reply;
		try {
			JSONObject p = new JSONObject();
			if (q >= 0) for (String kv : uri.substring(q + 1).split("&")) {
				String[] s = kv.split("=", 2);
				if (!kv.isEmpty()) p.put(URLDecoder.decode(s[0], "UTF-8"), s.length > 1 ? URLDecoder.decode(s[1], "UTF-8") : "");
			}
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			if (body.startsWith("{")) {
				JSONObject b = new JSONObject(body);
				for (Iterator<String> k = b.keys(); k.hasNext();) {
					String key = k.next();
					p.put(key, b.get(key));
				}
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			base = "http://" + (host != null ? host : "localhost:" + port()) + "/";
			reply = route(path, p);
		} catch (Exception e) {
			e.printStackTrace();
			reply = fail(9, "服务器错误：" + e);
		}
		String type = "application/json; charset=utf-8";
		byte[] out;
		if (reply instanceof byte[]) {
			out = (byte[]) reply;
			type = path.endsWith(".png") ? "image/png" : "image/jpeg";
		} else if (reply instanceof String) {
			out = ((String) reply).getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=utf-8";
		} else out = (reply == null ? "{\"code\":404,\"msg\":\"not found\"}" : reply.toString()).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(reply == null ? 404 : 200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private Object route(String path, JSONObject p) throws Exception {
		if (path.startsWith("img/")) return png(path);
		if (path.startsWith("upload/")) return uploads.get(path);
		if (path.equals("m/view.aspx")) return view(p);
		if (!path.startsWith("mcsf/") || !path.endsWith(".ashx")) return null;
		String call = path.substring(5, path.length() - 5);
		JSONObject u = auth(p);
		if (u == null && LOGIN.contains(call)) return fail(2, NO_LOGIN);// product_order_add 自己回答
		int uid = u == null ? 0 : u.getInt("id");
		switch (call) {
		case "index": {
			JSONArray hot = new JSONArray(), ids = data.getJSONArray("HotDistribution");
			for (int i = 0; i < ids.length(); i++) hot.put(row(items.get(ids.getInt(i)), i));
			return ok("").put("AdWords", rows(data.getJSONArray("AdWords"))).put("TopNews", rows(data.getJSONArray("TopNews"))).put("HotDistribution", hot);
		}
		case "product_category_list":
		case "distribution_category_list": {
			JSONArray cats = data.getJSONArray(call.startsWith("product") ? "ProductCategories" : "DistributionCategories"), l = new JSONArray();
			for (int i = 0; p.optInt("parent_id") == 0 && i < cats.length(); i++) {
				int id = cats.getJSONObject(i).getInt("id");
				l.put(new JSONObject().put("id", id).put("title", cats.getJSONObject(i).getString("title")).put("link_url", "").put("img_url", img("c" + id)).put("parent_id", 0));
			}
			return ok("").put("CategoryList", l);
		}
		case "product_list":
		case "distribution_list": {
			List<JSONObject> in = new ArrayList<>();
			for (JSONObject a : (call.startsWith("product") ? products : items).values())
				if (a.getInt("category_id") == p.optInt("category_id")) in.add(a);
			int size = p.optInt("page_size", 15), from = (Math.max(p.optInt("page_index", 1), 1) - 1) * size;
			JSONArray l = new JSONArray();
			for (int i = from; i < Math.min(in.size(), from + size); i++) l.put(row(in.get(i), i));
			return ok("").put(call.startsWith("product") ? "ProductList" : "DistributionList", l);
		}
		case "product_details": {
			JSONObject a = products.get(p.optInt("id"));
			if (a == null) return fail(1, "商品不存在");
			JSONArray al = new JSONArray();
			for (int i = 1; i <= a.optInt("albums"); i++)
				al.put(new JSONObject().put("id", a.getInt("id") * 10 + i).put("article_id", a.getInt("id")).put("original_path", img(a.getInt("id") + "-" + i)).put("thumb_path", img(a.getInt("id") + "-" + i)));
			return ok("").put("albums", al).put("sell_price", a.getDouble("sell_price")).put("goods_package", a.getString("package")).put("goods_weight", a.getString("weight"))
					.put("save_day", a.getString("save_day")).put("saving_mode", a.getString("saving_mode")).put("goods_piace", a.getString("origin"));
		}
		case "distribution_details": {
			JSONObject a = items.get(p.optInt("id"));
			if (a == null || a.getInt("batch_id") != p.optInt("batch_id")) return fail(1, "该批次不存在");
			JSONObject r = ok("");
			for (String k : new String[] { "batch_name", "pro_package", "weight", "shelflife", "storage", "origin" }) r.put(k, a.getString(k));
			return r;
		}
		case "sys_area": {
			JSONArray l = areas.get(p.optInt("parent_id"));
			return ok("").put("data", l == null ? new JSONArray() : l);
		}
		case "send_esms": {
			String m = p.optString("mobile");
			if (!m.matches("1\\d{10}")) return fail(1, "请输入正确的手机号码");
			if (p.optInt("action") == 0 && byMobile(m) != null) return fail(1, "该手机号已注册");
			if (p.optInt("action") == 1 && byMobile(m) == null) return fail(1, "该手机号尚未注册");
			String code = String.format("%06d", random.nextInt(1000000));
			sms.put(m, code);
			System.out.println("FarmServer SMS to " + m + ": " + code);
			return ok("验证码已发送");
		}
		case "user_register":
		case "user_forget_password": {
			String m = p.optString("mobile"), pw = p.optString(call.equals("user_register") ? "password" : "new_password");
			JSONObject who = byMobile(m);
			if (call.equals("user_register") && who != null) return fail(1, "该手机号已注册");
			if (call.equals("user_forget_password") && who == null) return fail(1, "该手机号尚未注册");
			if (pw.isEmpty()) return fail(1, "请输入密码");
			if (p.optString("smscode").isEmpty() || !p.optString("smscode").equals(sms.get(m))) return fail(1, "验证码错误");
			sms.remove(m);
			if (who != null) {
				who.put("password", pw);
				return ok("密码已重置，请登录");
			}
			users.add(new JSONObject().put("id", nextId++).put("mobile", m).put("password", pw).put("group_id", 1).put("nick_name", m)
					.put("sex", "保密").put("user_amount", 0.0).put("card", new JSONObject().put("card_type", "普通用户")));
			return ok("注册成功");
		}
		case "user_login": {
			JSONObject who = byMobile(p.optString("mobile"));
			if (who == null || !who.getString("password").equals(p.optString("password"))) return fail(1, "手机号或密码错误");
			String token = hex(16);
			tokens.put(token, who);
			return ok("登录成功").put("user_id", who.getInt("id")).put("user_token", token).put("group_id", String.valueOf(who.getInt("group_id")));
		}
		case "user_center": {
			int[] n = new int[4];
			for (JSONObject o : orders) {
				int st = o.getInt("status"), paid = o.getInt("payment_status"), ex = o.getInt("express_status");
				if (o.getInt("user_id") != uid) continue;
				if (st <= 1 && paid < 2) n[0]++;
				if (st <= 2 && paid == 2 && ex < 2) n[1]++;
				if (st <= 2 && ex == 2) n[2]++;
				if (st == 3) n[3]++;
			}
			JSONObject r = ok("").put("nick_name", u.getString("nick_name")).put("sex", u.getString("sex")).put("avatar", base + u.optString("avatar", "img/avatar.png"))
					.put("need_pay", n[0]).put("need_express", n[1]).put("need_take", n[2]).put("need_reviews", n[3]).put("user_amount", u.getDouble("user_amount"));
			for (String k : CARD) r.put(k, u.getJSONObject("card").opt(k) == null ? 0 : u.getJSONObject("card").get(k));
			return r;
		}
		case "user_info_edit":
			u.put("nick_name", p.optString("nick_name")).put("sex", p.optString("sex"));
			return ok("保存成功");
		case "user_re_password":
			if (!u.getString("password").equals(p.optString("old_password"))) return fail(1, "原密码错误");
			if (p.optString("new_password").isEmpty()) return fail(1, "请输入新密码");
			u.put("password", p.optString("new_password"));
			return ok("密码修改成功");
		case "feedback":
			if (p.optString("feedback").trim().isEmpty()) return fail(1, "请填写反馈内容");
			feedback.add(new JSONObject().put("user_id", uid).put("feedback", p.optString("feedback")).put("add_time", now()));
			return ok("感谢您的反馈");
		case "user_recharge_info":
		case "user_add_recharge_card": {
			JSONObject c = null;
			for (int i = 0; i < data.getJSONArray("RechargeCards").length(); i++)
				if (data.getJSONArray("RechargeCards").getJSONObject(i).getString("code").equals(p.optString("card_code"))) c = data.getJSONArray("RechargeCards").getJSONObject(i);
			if (c == null) return fail(1, "充值卡不存在");
			if (!c.getString("password").equals(p.optString("card_pwd"))) return fail(1, "充值卡密码错误");
			if (c.getBoolean("used")) return fail(1, "该充值卡已使用");
			if (call.equals("user_recharge_info")) return ok("").put("card_code", c.getString("code")).put("card_amount", c.getDouble("amount"));
			c.put("used", true);
			u.put("user_amount", cents(u.getDouble("user_amount") + c.getDouble("amount")));
			return ok("充值成功").put("user_amount", u.getDouble("user_amount"));
		}
		case "user_address_list": {
			JSONArray l = new JSONArray();
			for (JSONObject a : addresses) if (a.getInt("user_id") == uid) l.put(new JSONObject(a.toString()).put("row_number", l.length() + 1));
			return ok("").put("AddressList", l);
		}
		case "user_address_add":
		case "user_address_edit": {
			JSONObject a = call.endsWith("add") ? new JSONObject().put("id", nextId++).put("user_id", uid) : address(uid, p.optInt("id"));
			if (a == null) return fail(1, "地址不存在");
			for (String k : ADDRESS) if (p.optString(k).trim().isEmpty()) return fail(1, "请填写完整的收货信息");
			for (String k : ADDRESS) a.put(k, p.optString(k));
			if (p.optInt("is_default") > 0) for (JSONObject o : addresses) if (o.getInt("user_id") == uid) o.put("is_default", 0);
			a.put("is_default", p.optInt("is_default") > 0 ? 1 : 0);
			if (call.endsWith("add")) addresses.add(a);
			return ok("保存成功");
		}
		case "user_address_del": {
			JSONObject a = address(uid, p.optInt("id"));
			if (a == null) return fail(1, "地址不存在");
			addresses.remove(a);
			return ok("删除成功");
		}
		case "cart_info": {
			JSONObject d = null, r = ok("");
			for (JSONObject a : addresses) if (a.getInt("user_id") == uid && a.getInt("is_default") == 1) d = a;
			for (String k : ADDRESS) r.put(k, d == null ? "" : d.getString(k));
			JSONArray pay = new JSONArray(data.getJSONArray("PaymentList").toString());
			for (int i = 0; i < pay.length(); i++) pay.getJSONObject(i).put("img_url", img("pay" + pay.getJSONObject(i).getInt("id")));
			return r.put("id", d == null ? 0 : d.getInt("id")).put("PaymentList", pay.toString()).put("user_amount", u.getDouble("user_amount"));
		}
		case "product_order_add": {
			JSONObject a = u == null ? null : address(uid, p.optInt("user_address_id"));
			String err = u == null ? NO_LOGIN : a == null ? "请选择收货地址" : null;
			JSONObject r = err == null ? ok("") : fail(u == null ? 2 : 1, err);
			JSONArray g = p.optJSONArray("goods"), d = p.optJSONArray("distribution");
			if (g != null && g.length() > 0) {
				String m = err != null ? err : order(u, a, g, 1, r);
				r.put("goods_code", m == null ? 0 : 1).put("goods_msg", m == null ? "商城订单已提交" : m);
			}
			if (d != null && d.length() > 0) {
				String m = err != null ? err : u.getInt("group_id") < 2 ? "对不起，您没有蔬菜配送系统的使用权限！" : order(u, a, d, 0, r);
				r.put("distribution_code", m == null ? 0 : 1).put("distribution_msg", m == null ? "配送订单已提交" : m);
			}
			return r.put("user_amount", u == null ? 0 : u.getDouble("user_amount"));
		}
		case "user_order_list": {
			JSONArray l = new JSONArray();
			for (int i = orders.size() - 1; i >= 0; i--)
				if (orders.get(i).getInt("user_id") == uid && orders.get(i).getInt("order_type") == p.optInt("order_type")) l.put(orders.get(i));
			return ok("").put("ProductList", l);
		}
		case "user_order_cancel": {
			JSONObject o = order(uid, "id", p.optString("order_id"));
			if (o == null) return fail(1, "订单不存在");
			if (o.getInt("status") > 1) return fail(1, "订单已在处理中，不能取消");
			o.put("status", 4).put("status_desc", "已取消");
			JSONArray og = o.getJSONArray("order_goods");
			for (int i = 0; i < og.length(); i++) {// 退回库存
				JSONObject c = (og.getJSONObject(i).getInt("good_type") == 1 ? products : items).get(og.getJSONObject(i).getInt("article_id"));
				String k = og.getJSONObject(i).getInt("good_type") == 1 ? "stock" : "current_quantity";
				c.put(k, c.getInt(k) + og.getJSONObject(i).getInt("quantity"));
			}
			return ok("订单已取消");
		}
		case "pay_confirm": {
			JSONObject o = order(uid, "order_no", p.optString("order_no"));
			int pay = p.optInt("payment_id");
			if (o == null) return fail(1, "订单不存在");
			if (o.getInt("payment_status") >= 2) return fail(1, "该订单已支付");
			if (o.getInt("status") > 1) return fail(1, "该订单已取消");
			if (pay == 1) {
				if (Math.round(u.getDouble("user_amount") * 100) < Math.round(o.getDouble("order_amount") * 100)) return fail(1, "余额不足，请先充值");
				u.put("user_amount", cents(u.getDouble("user_amount") - o.getDouble("order_amount")));
			} else if (pay != 2) return fail(1, "支付方式不存在");
			o.put("payment_status", 2).put("status", 2).put("status_desc", "已付款").put("payment_id", pay);
			return ok("支付成功");
		}
		case "wxpay_request": {
			JSONObject o = order(uid, "order_no", p.optString("order_no"));
			if (o == null || o.getInt("status") > 1 || o.getInt("payment_status") >= 2) return fail(1, "订单不存在或已支付");
			Map<String, String> f = new TreeMap<>();
			f.put("appid", WX_APPID);
			f.put("partnerid", WX_PARTNER);
			// WeChat Pay issues real prepay ids from its own order call. This one is made up
			// locally, so WeChat Pay itself would not accept it.
			f.put("prepayid", "wx" + hex(14));
			f.put("package", "Sign=WXPay");
			f.put("noncestr", hex(16));
			f.put("timestamp", String.valueOf(new Date().getTime() / 1000));
			StringBuilder s = new StringBuilder();
			JSONObject r = ok("");
			for (Map.Entry<String, String> e : f.entrySet()) {
				s.append(e.getKey()).append('=').append(e.getValue()).append('&');
				r.put(e.getKey(), e.getValue());
			}
			return r.put("sign", md5(s + "key=" + WX_KEY).toUpperCase());
		}
		case "user_avatar_upload": {
			byte[] image = Base64.getMimeDecoder().decode(p.optString("avatar"));
			if (image.length == 0) return fail(1, "没有收到图片");
			String at = "upload/avatar/" + uid + "-" + nextId++ + ".jpg";
			uploads.put(at, image);
			u.put("avatar", at);
			return ok("头像已更新").put("avatar", base + at);
		}
		default:
			return null;
		}
	}

	/** 下单：检查商品、批次和库存，扣库存并生成订单；成功返回 null，否则返回原因 */
	private String order(JSONObject u, JSONObject a, JSONArray lines, int type, JSONObject r) throws JSONException {
		String stock = type == 1 ? "stock" : "current_quantity";
		Map<JSONObject, Integer> want = new LinkedHashMap<>();
		for (int i = 0; i < lines.length(); i++) {
			JSONObject l = lines.getJSONObject(i), c = (type == 1 ? products : items).get(l.optInt("id"));
			if (c == null || l.optInt("quantity") <= 0 || (type == 0 && c.getInt("batch_id") != l.optInt("batch_id"))) return "商品信息有误，请刷新后重试";
			want.merge(c, l.optInt("quantity"), Integer::sum);
		}
		for (Map.Entry<JSONObject, Integer> e : want.entrySet())
			if (e.getKey().getInt(stock) < e.getValue()) return e.getKey().getString("title") + "库存不足";
		int id = nextId++, count = 0;
		double total = 0;
		JSONArray og = new JSONArray();
		for (Map.Entry<JSONObject, Integer> e : want.entrySet()) {
			JSONObject c = e.getKey();
			int n = e.getValue();
			double price = type == 1 ? c.getDouble("sell_price") : 0;
			c.put(stock, c.getInt(stock) - n);
			total += price * n;
			count += n;
			og.put(new JSONObject().put("id", nextId++).put("goods_title", c.getString("title")).put("img_url", img(String.valueOf(c.getInt("id")))).put("article_id", c.getInt("id"))
					.put("spec_text", c.optString("package", c.optString("pro_package"))).put("quantity", n).put("goods_no", c.optString("goods_no", c.optString("batch_name")))
					.put("goods_price", price).put("order_id", id).put("real_price", price).put("good_type", type).put("point", 0).put("batch_id", c.optInt("batch_id")));
		}
		String time = now(), no = "YH" + time.replaceAll("\\D", "") + String.format("%04d", id);
		JSONObject o = new JSONObject().put("id", id).put("order_no", no).put("trade_no", "").put("user_id", u.getInt("id")).put("order_type", type)
				.put("status", 1).put("payment_status", type == 1 ? 1 : 2).put("express_status", 1).put("status_desc", type == 1 ? "待付款" : "待配送")
				.put("order_amount", cents(total)).put("order_quantity", count).put("add_time", time).put("add_time_str", time.substring(0, 16)).put("order_goods", og);
		for (String k : ADDRESS) o.put(k, a.getString(k));
		orders.add(o);
		if (type == 1) r.put("goods_total_fee", cents(total)).put("goods_order_no", no);
		else r.put("distribution_total_quantity", count);
		return null;
	}

	private JSONObject auth(JSONObject p) throws JSONException {
		JSONObject u = tokens.get(p.optString("user_token"));
		return u != null && String.valueOf(u.getInt("id")).equals(p.optString("user_id")) ? u : null;
	}

	private JSONObject byMobile(String mobile) throws JSONException {
		for (JSONObject u : users) if (u.getString("mobile").equals(mobile)) return u;
		return null;
	}

	private JSONObject address(int uid, int id) throws JSONException {
		for (JSONObject a : addresses) if (a.getInt("user_id") == uid && a.getInt("id") == id) return a;
		return null;
	}

	private JSONObject order(int uid, String key, String value) throws JSONException {
		for (JSONObject o : orders) if (o.getInt("user_id") == uid && o.getString(key).equals(value)) return o;
		return null;
	}

	/** 列表行：文章、商品或配送品，附上图片、链接和列表字段 */
	private JSONObject row(JSONObject a, int i) throws JSONException {
		JSONObject r = new JSONObject(a.toString());
		r.remove("content");
		int id = a.getInt("id");
		return r.put("img_url", img(String.valueOf(id))).put("link_url", "m/view.aspx?id=" + id).put("row_number", i + 1).put("click", a.optInt("click"))
				.put("add_time", a.optString("add_time", "2024-06-24 08:00:00")).put("stock_quantity", a.optInt("stock")).put("point", 0).put("status", 1)
				.put("sort_id", i + 1).put("start_time", "2024-06-24").put("end_time", "2024-06-30");
	}

	private JSONArray rows(JSONArray in) throws JSONException {
		JSONArray l = new JSONArray();
		for (int i = 0; i < in.length(); i++) l.put(row(in.getJSONObject(i), i));
		return l;
	}

	private String view(JSONObject p) throws JSONException {
		JSONObject a = "about".equals(p.optString("action")) ? data.getJSONObject("about") : articles.get(p.optInt("id"));
		if (a == null) return null;
		String t = a.getString("title");
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h2>" + t + "</h2>"
				+ (a.has("zhaiyao") ? "<p>" + a.getString("zhaiyao") + "</p>" : "") + a.getString("content") + "</body></html>";
	}

	private String img(String name) {
		return base + "img/" + name + ".png";
	}

	/** 占位图：一块按名字取色的纯色 PNG */
	private static byte[] png(String name) throws IOException {
		BufferedImage im = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		int c = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
		for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) im.setRGB(x, y, c);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		return out.toByteArray();
	}

	private static JSONObject ok(String msg) throws JSONException {
		return new JSONObject().put("code", 0).put("msg", msg);
	}

	private static JSONObject fail(int code, String msg) {
		try {
			return new JSONObject().put("code", code).put("msg", msg);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static double cents(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x));
		return s.toString();
	}

	private static String md5(String s) throws Exception {
		StringBuilder h = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) h.append(String.format("%02x", x));
		return h.toString();
	}
}
