/*
 * Stand-in for the shop's server (index.php?m=api&c=…&a=…), which can't be had.
 * A small HTTP server on 127.0.0.1 that the app reaches through the JVM proxy setting
 * (http.proxyHost/http.proxyPort): it answers a request for any host by its m, c and a
 * parameters, keeps all state in memory (started from /shop-data.json) and computes every
 * answer from it. It also serves the checkout page (cart lines -> an unpaid order), the goods
 * thumbnails (solid-colour PNGs) and uploaded avatars. SMS texts go to smsLog, not to a phone.
 */
package stub.shop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Holds one HttpServer and all shop state in memory. Every api reply is an envelope built by ok or
 * fail: result_code 1 or 0, result_message, and data, which is "" on failure.
 */
public class ShopServer {

	/** 短信网关替身：手机会收到的每条短信，"手机号: 内容" */
	public final List<String> smsLog = new CopyOnWriteArrayList<>();

	/**
	 * Prefix of every image URL handed out (thumb, ico). image() later matches only the path, so
	 * the host part is never checked.
	 */
	private static final String HOST = "http://www.shop.example";
	private static final String HTML = "text/html; charset=utf-8";
	/**
	 * The keys get_order_num reports, in this order. Each one must also be a case in matches,
	 * since an unknown type matches no order.
	 */
	private static final String[] ORDER_TYPES = { "all", "pay", "delivery", "finish", "comment" };
	/**
	 * save_address copies every one of these from the request, and a missing one becomes "". An
	 * edit therefore overwrites all fields, not only the ones sent.
	 */
	private static final String[] ADDRESS_FIELDS = { "address_name", "mobile", "province", "city", "district", "address", "zipcode" };

	// 没有设置 executor：所有请求都在 HttpServer 的分发线程上依次处理，下面的状态因此无需加锁
	private final HttpServer server;
	/**
	 * Flat list of {area_id, area_name}. areaName looks ids up here, and get_address returns the
	 * list whole.
	 */
	private final JSONArray areas;
	/**
	 * Each goods entry is read for id, name, keyword, goods_number, color and a products array of
	 * {product_id, spec_text, price}. goods() finds an entry by linear scan.
	 */
	private final JSONArray goods;
	/**
	 * Searched by username in user(). newUser appends without checking for duplicates, so only
	 * reg's user(name) check keeps names unique.
	 */
	private final List<User> users = new ArrayList<>();
	/**
	 * Each login or reg adds a fresh key. Nothing removes keys, so a user's earlier keys stay
	 * valid.
	 */
	private final Map<String, User> keys = new HashMap<>();			// login_key -> 用户
	/**
	 * A second send_mes for the same type and phone replaces the earlier code. A code is removed
	 * once it is used.
	 */
	private final Map<String, String> codes = new HashMap<>();		// 类型:手机号 -> 验证码
	/**
	 * Added by check_verify_out and removed by reset_pwd_phone, so one verification allows exactly
	 * one reset.
	 */
	private final Set<String> verified = new HashSet<>();			// 已通过找回密码验证的手机号
	/**
	 * Keyed by the exact request path image() is asked for, for example /upload/avatar/7_1003.jpg.
	 */
	private final Map<String, byte[]> uploads = new HashMap<>();	// 上传文件的路径 -> 内容
	private final Random random = new Random();
	/**
	 * One counter for every generated id: score entries, addresses, orders, new users and avatar
	 * names. Ids are strings and start at "1000".
	 */
	private int seq = 1000;

	/**
	 * collects holds goods ids in the order they were added. cart lines are keyed
	 * "goodsId_productId", and orders is newest first because checkout inserts at index 0.
	 */
	private static class User {
		String id, username, password, nick_name, ico;	// ico：最新上传的头像路径
		int sex;
		long birthday;
		double user_money;
		final List<String> collects = new ArrayList<>();
		final List<JSONObject> cart = new ArrayList<>(), addresses = new ArrayList<>(), orders = new ArrayList<>(), scores = new ArrayList<>();
	}

	/**
	 * The server is already listening when this returns. Port 0 binds a free port, which port()
	 * then reports.
	 */
	public static ShopServer start(int port) throws IOException {
		return new ShopServer(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/**
	 * A delay of 0 stops at once, without waiting for exchanges still in progress.
	 */
	public void stop() {
		server.stop(0);
	}

	/**
	 * The data is loaded before the socket is bound. A missing /shop-data.json makes
	 * getResourceAsStream return null, so readAllBytes throws a NullPointerException.
	 */
	private ShopServer(int port) throws IOException {
		JSONObject data;
		try (InputStream in = ShopServer.class.getResourceAsStream("/shop-data.json")) {
			data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		areas = data.getJSONArray("areas");
		goods = data.getJSONArray("goods");
		// Seeded users keep the id from the data file. Their score and address entries get fresh
		// ids from next(), and score entries also get user_id.
		for (JSONObject d : data.getJSONArray("users").toJavaList(JSONObject.class)) {
			User u = newUser(d.getString("id"), d.getString("username"), d.getString("password"));
			u.nick_name = d.getString("nick_name");
			u.sex = d.getIntValue("sex");
			u.birthday = d.getLongValue("birthday");
			u.user_money = d.getDoubleValue("user_money");
			for (JSONObject s : d.getJSONArray("score").toJavaList(JSONObject.class)) {
				s.put("id", next());
				s.put("user_id", u.id);
				u.scores.add(s);
			}
			for (JSONObject a : d.getJSONArray("address").toJavaList(JSONObject.class)) {
				a.put("id", next());
				u.addresses.add(a);
			}
		}
		// A backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// This single context catches every path. handle dispatches on the path and on the m, c
		// and a parameters.
		server.createContext("/", this::handle);
		server.start();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			// Query parameters are parsed first and body parameters second, so a body field
			// overwrites a query field with the same name.
			parseForm(ex.getRequestURI().getRawQuery(), p);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			// The body is read in full before dispatch, even for GET and image requests.
			byte[] body = ex.getRequestBody().readAllBytes();
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type, p, files);
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8), p);
			}
			String path = ex.getRequestURI().getPath();
			// Upload paths are served before any parameter is looked at.
			if (path.startsWith("/upload/")) {
				image(ex, path);
			} else if ("api".equals(p.get("m"))) {
				// One JSONObject can appear twice in a reply (score_list puts the same list under
				// "score" and "list"). Without this feature fastjson would write the second copy
				// as a $ref instead of repeating it.
				send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(api(p, files), SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
			} else if ("goods".equals(p.get("m")) && "order".equals(p.get("c")) && "index".equals(p.get("a"))) {
				send(ex, 200, HTML, checkout(p).getBytes(StandardCharsets.UTF_8));
			} else {
				// Any other request still gets status 200, with a placeholder page.
				send(ex, 200, HTML, page("商城", "此网页未在替身服务器中重建。").getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, such as a non-numeric birthday or a bad color, becomes a 500 whose
			// body is the exception text.
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/* ================= 接口 ================= */

	private JSONObject api(Map<String, String> p, Map<String, byte[]> files) {
		// c or a may be null, and "null/null" then falls to the default case.
		String c = p.get("c"), a = p.get("a");
		if ("sendmes".equals(c)) {
			// String.valueOf turns a null a into "null", so the switch in sendmes reaches its
			// default instead of throwing.
			return sendmes(String.valueOf(a), p);
		}
		// A missing login_key looks up "", which is never a key because keys are UUID hex.
		User u = keys.get(p.getOrDefault("login_key", ""));
		if (u == null) {
			return fail("请先登录");
		}
		switch (c + "/" + a) {
		case "usercenter/get_user_info":
			return ok("获取成功", obj("id", u.id, "ico", HOST + (u.ico == null ? "/upload/avatar/default.png" : u.ico), "nick_name", u.nick_name, "sex", u.sex, "birthday", u.birthday));
		case "usercenter/get_num":
			// Points are the sum of pay_points over all score entries, and score_money is points /
			// 100: 250 points gives 2.5.
			int score = u.scores.stream().mapToInt(s -> s.getIntValue("pay_points")).sum();
			return ok("获取成功", obj("list", obj("order_num", u.orders.size(), "collect_num", u.collects.size(), "score", score,
					"score_money", score / 100.0, "coupons_num", 0, "user_money", u.user_money)));
		case "usercenter/get_collect_list": {
			List<JSONObject> list = new ArrayList<>();
			for (String id : u.collects) {
				// Inserting at 0 reverses the list, so the most recently collected goods come
				// first.
				list.add(0, collectItem(goods(id)));
			}
			return ok("获取成功", obj("list", page(list, p)));
		}
		case "usercenter/score_list": {
			List<JSONObject> list = new ArrayList<>(u.scores);
			// Newest first by time. The sort works on a copy, so u.scores keeps its order.
			list.sort(Comparator.comparingLong((JSONObject s) -> s.getLongValue("time")).reversed());
			list = page(list, p);
			return ok("获取成功", obj("score", list, "list", list));
		}
		case "usercenter/collect_del":
			// A null or unknown goods_id removes nothing, so the reply is fail.
			return u.collects.remove(p.get("goods_id")) ? ok("已取消收藏", "") : fail("未收藏该商品");
		case "collect/add_collect": {
			JSONObject g = goods(p.get("goods_id"));
			if (g == null) {
				return fail("商品不存在");
			}
			if (u.collects.contains(g.getString("id"))) {
				return fail("已收藏过该商品");
			}
			u.collects.add(g.getString("id"));
			return ok("收藏成功", "");
		}
		case "usercenter/add_cart": {
			JSONObject g = goods(p.get("goods_id"));
			// An empty or absent product_id picks the goods' first product.
			JSONObject pr = g == null ? null : product(g, p.get("product_id"));
			if (pr == null) {
				return fail("商品不存在");
			}
			// For goods 12 and product 3 the key is "12_3". Adding the same pair again only raises
			// the count of the existing line.
			String key = g.getString("id") + "_" + pr.getString("product_id");
			JSONObject line = line(u, key);
			if (line == null) {
				line = obj("key", key, "id", g.getString("id"), "product_id", pr.getString("product_id"), "name", g.getString("name"),
						"thumb", thumb(g), "spec_text", pr.getString("spec_text"), "promotion_name", "", "shop_price", pr.getDoubleValue("price"));
				u.cart.add(line);
			}
			// A new line has no goods_num, so getIntValue gives 0 and the count becomes 1. setNum
			// also recomputes total_price.
			setNum(line, line.getIntValue("goods_num") + 1);
			return ok("已加入购物车", "");
		}
		case "cart/get_cart_list":
			return ok("获取成功", obj("list", u.cart));
		case "cart/get_cart_count":
			// data here is a bare int, not an object.
			return ok("获取成功", u.cart.stream().mapToInt(l -> l.getIntValue("goods_num")).sum());
		case "cart/update_cart": {
			JSONObject line = line(u, p.get("key"));
			// A missing or non-numeric num becomes 0 and fails the at-least-1 check. An unknown
			// key is reported first.
			int num = toInt(p.get("num"), 0);
			if (line == null) {
				return fail("购物车中没有该商品");
			}
			if (num < 1) {
				return fail("商品数量至少为1");
			}
			setNum(line, num);
			return ok("修改成功", "");
		}
		case "cart/del_cart":
			// line() gives null for an unknown key, and removing null from the cart returns false.
			return u.cart.remove(line(u, p.get("key"))) ? ok("删除成功", "") : fail("购物车中没有该商品");
		case "usercenter/get_order_num": {
			// An ordered JSONObject keeps the ORDER_TYPES order in the output.
			JSONObject n = new JSONObject(true);
			for (String t : ORDER_TYPES) {
				n.put(t, orders(u, t).size());
			}
			return ok("获取成功", n);
		}
		case "usercenter/get_order_list":
			// An unknown type gives an empty list, because matches returns false for it.
			return ok("获取成功", obj("list", page(orders(u, p.getOrDefault("type", "all")), p)));
		case "usercenter/get_order_detail": {
			JSONObject o = order(u, p.get("order_sn"));
			return o == null ? fail("订单不存在") : ok("获取成功", obj("list", o));
		}
		case "usercenter/order_cancel": {
			JSONObject o = order(u, p.get("order_sn"));
			if (o == null) {
				return fail("订单不存在");
			}
			// Only unpaid orders with status 0 can be cancelled. Status 4 then matches only "all".
			if (o.getIntValue("pay_status") != 0 || o.getIntValue("order_status") != 0) {
				return fail("只能取消未付款的订单");
			}
			o.put("order_status", 4);
			return ok("订单已取消", "");
		}
		case "usercenter/update_pwd":
			// A missing pwd is null and never equals the password.
			if (!u.password.equals(p.get("pwd"))) {
				return fail("原密码错误");
			}
			if (p.getOrDefault("newpwd", "").isEmpty()) {
				return fail("新密码为空");
			}
			u.password = p.get("newpwd");
			return ok("密码修改成功", "");
		case "usercenter/user_info_edit":
			if (!p.getOrDefault("nick_name", "").isEmpty()) {
				u.nick_name = p.get("nick_name");
			}
			// An absent or non-numeric sex keeps the old value.
			u.sex = toInt(p.get("sex"), u.sex);
			// A birthday that is present but not a number throws, and the reply becomes a 500. Any
			// nick_name and sex changes made above stay applied.
			u.birthday = p.containsKey("birthday") ? Long.parseLong(p.get("birthday")) : u.birthday;
			if (files.get("ico") != null && files.get("ico").length > 0) {
				// Each upload gets a new path. Earlier avatars stay in uploads and stay servable.
				u.ico = "/upload/avatar/" + u.id + "_" + next() + ".jpg";	// 每次上传一个新文件名
				uploads.put(u.ico, files.get("ico"));
			}
			return ok("修改成功", "");
		case "address/get_user_address": {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject ad : u.addresses) {
				// Copying keeps the stored address holding area ids while the reply carries area
				// names.
				JSONObject v = new JSONObject(new HashMap<>(ad));
				for (String f : new String[] { "province", "city", "district" }) {
					v.put(f, areaName(ad.getString(f)));
				}
				list.add(v);
			}
			return ok("获取成功", obj("list", list));
		}
		case "address/save_address": {
			String id = p.getOrDefault("addr_id", "");
			// An empty addr_id creates a new address. Otherwise an existing one is edited, or the
			// reply fails when the id is unknown.
			JSONObject ad = id.isEmpty() ? obj("id", next()) : address(u, id);
			if (ad == null) {
				return fail("地址不存在");
			}
			// areaName returns "" for a null or unknown id, so every part of province, city and
			// district must name a known area.
			if (areaName(p.get("province")).isEmpty() || areaName(p.get("city")).isEmpty() || areaName(p.get("district")).isEmpty()) {
				return fail("请选择省市区");
			}
			for (String f : ADDRESS_FIELDS) {
				ad.put(f, p.getOrDefault(f, ""));
			}
			// A new address is appended only after validation passes. A failed save still uses up
			// an id from next().
			if (id.isEmpty()) {
				u.addresses.add(ad);
			}
			return ok("保存成功", "");
		}
		case "address/del_address":
			return u.addresses.remove(address(u, p.get("addr_id"))) ? ok("删除成功", "") : fail("地址不存在");
		default:
			return fail("接口不存在");
		}
	}

	private JSONObject sendmes(String a, Map<String, String> p) {
		String phone = p.getOrDefault("mobile_phone", "");
		switch (a) {
		case "send_mes": {
			// Type "1" is registration and needs an unregistered phone. Type "2" is password reset
			// and needs a registered one. Any other type fails only after those checks.
			String type = p.getOrDefault("type", "");
			if (phone.isEmpty()) {
				return fail("手机号为空");
			}
			if (type.equals("1") && user(phone) != null) {
				return fail("该手机号已注册");
			}
			if (type.equals("2") && user(phone) == null) {
				return fail("该手机号未注册");
			}
			if (!type.equals("1") && !type.equals("2")) {
				return fail("短信类型错误");
			}
			// Zero-padded to six digits: 4217 gives "004217".
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(type + ":" + phone, code);
			String sms = phone + ": 您的验证码是" + code;
			smsLog.add(sms);
			System.out.println("[短信] " + sms);
			return ok("验证码已发送", "");
		}
		case "check_verify_out":
			// With no code stored, codes.get returns null and the comparison fails.
			if (!p.getOrDefault("verify", "").equals(codes.get("2:" + phone))) {
				return fail("验证码错误");
			}
			codes.remove("2:" + phone);
			verified.add(phone);
			return ok("验证成功", "");
		case "reset_pwd_phone": {
			User u = user(phone);
			if (u == null || !verified.contains(phone)) {
				return fail("请先验证手机号");
			}
			if (p.getOrDefault("password", "").isEmpty()) {
				return fail("密码为空");
			}
			verified.remove(phone);
			u.password = p.get("password");
			return ok("密码重置成功", "");
		}
		case "reg": {
			// A phone number takes precedence over email. An email registration is only checked
			// for an "@".
			String name = phone.isEmpty() ? p.getOrDefault("email", "") : phone;
			String password = p.getOrDefault("password", "");
			if (name.isEmpty() || password.isEmpty()) {
				return fail("用户名或密码为空");
			}
			if (phone.isEmpty() && !name.contains("@")) {
				return fail("邮箱格式不正确");
			}
			if (user(name) != null) {
				return fail("该用户名已被注册");
			}
			// Email registration skips the code check. Removing "1:" with an empty phone then
			// removes nothing.
			if (!phone.isEmpty() && !p.getOrDefault("verify", "").equals(codes.get("1:" + phone))) {
				return fail("验证码错误");
			}
			codes.remove("1:" + phone);
			User u = newUser(next(), name, password);
			u.nick_name = name;
			// data is the new login key string, so registering also logs in.
			return ok("注册成功", login(u));
		}
		case "login": {
			// user(null) matches nobody, so a missing username fails.
			User u = user(p.get("username"));
			if (u == null || !u.password.equals(p.get("password"))) {
				return fail("用户名或密码错误");
			}
			return ok("登录成功", login(u));
		}
		case "get_address":
			return ok("获取成功", obj("list", areas));
		default:
			return fail("接口不存在");
		}
	}

	/** 订单分类，与 OrderListAdapter 显示的状态一致：待付款、待发货、已完成、待评价 */
	private static boolean matches(JSONObject o, String type) {
		// Orders from checkout start with every status at 0, so they match "all" and "pay".
		int status = o.getIntValue("order_status");
		switch (type) {
		case "all":
			return true;
		case "pay":
			return o.getIntValue("pay_type") == 0 && o.getIntValue("pay_status") == 0 && status == 0;
		case "delivery":
			return status == 1 && o.getIntValue("delivery_status") == 0;
		case "finish":
			return status == 2;
		case "comment":
			return status == 2 && o.getIntValue("is_comment") == 0;
		default:
			return false;
		}
	}

	/* ================= 下单网页 ================= */

	private String checkout(Map<String, String> p) {
		User u = keys.get(p.getOrDefault("login_key", ""));
		if (u == null) {
			return page("请先登录", "登录后才能下单。");
		}
		List<JSONObject> lines = new ArrayList<>();
		// keys is a comma-separated list of cart line keys. Unknown keys and repeated keys are
		// skipped.
		for (String k : p.getOrDefault("keys", "").split(",")) {
			JSONObject line = line(u, k);
			if (line != null && !lines.contains(line)) {
				lines.add(line);
			}
		}
		if (lines.isEmpty()) {
			return page("无法下单", "购物车中没有所选的商品。");
		}
		if (u.addresses.isEmpty()) {
			return page("无法下单", "请先添加收货地址。");
		}
		// The user's first address is always used.
		JSONObject ad = u.addresses.get(0);
		String id = next();
		// The order number is 14 digits of local time followed by the order id.
		String sn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id;
		List<JSONObject> items = new ArrayList<>();
		double sum = 0;
		for (JSONObject l : lines) {
			items.add(obj("order_id", id, "goods_id", l.get("id"), "product_id", l.get("product_id"), "name", l.get("name"), "thumb", l.get("thumb"),
					"spec_text", l.get("spec_text"), "shop_price", l.get("shop_price"), "shop_number", l.get("goods_num")));
			// Each total_price is already rounded to cents, and the sum is rounded again below.
			sum += l.getDoubleValue("total_price");
		}
		// removeAll compares by equals, which for these lines holds only for the same line
		// contents.
		u.cart.removeAll(lines);
		double amount = round(sum);
		// Inserted at 0 so the order list stays newest first.
		u.orders.add(0, obj("id", id, "order_sn", sn, "order_status", 0, "pay_status", 0, "pay_type", 0, "delivery_status", 0, "is_comment", 0,
				"pay_code", "", "num", items.size(), "real_amount", amount, "payable_amount", amount, "accept_name", ad.get("address_name"),
				"mobile", ad.get("mobile"), "province", areaName(ad.getString("province")), "city", areaName(ad.getString("city")),
				"area", areaName(ad.getString("district")), "address", ad.get("address"), "_goods_info", items));
		return page("订单已提交", "订单号：" + sn + "<br>共" + items.size() + "种商品，应付金额：￥" + amount);
	}

	/**
	 * title and text are inserted into the HTML as they are.
	 */
	private static String page(String title, String text) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
	}

	/* ================= 图片 ================= */

	private void image(HttpExchange ex, String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		// Everything from the first dot is dropped: "12.png" gives "12".
		String id = name.replaceAll("\\..*", "");
		JSONObject g = goods(id);
		// A goods thumbnail is served only for the exact path /upload/goods/<id>.png of a known
		// goods id.
		if (path.equals("/upload/goods/" + id + ".png") && g != null) {
			send(ex, 200, "image/png", png(g.getString("color")));
		} else if (path.equals("/upload/avatar/default.png")) {
			send(ex, 200, "image/png", png("#CCCCCC"));
		} else if (uploads.containsKey(path)) {
			// Uploaded files are always sent as image/jpeg, whatever bytes they hold.
			send(ex, 200, "image/jpeg", uploads.get(path));
		} else {
			send(ex, 404, HTML, page("404", "没有这个文件。").getBytes(StandardCharsets.UTF_8));
		}
	}

	private static byte[] png(String color) throws IOException {
		BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		int[] px = new int[120 * 120];
		// Integer.decode reads "#RRGGBB" as hex. A malformed color throws NumberFormatException.
		Arrays.fill(px, Integer.decode(color));
		img.setRGB(0, 0, 120, 120, px, 0, 120);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/* ================= 数据 ================= */

	private String next() {
		// Post-increment: the first call returns "1000" and the next "1001".
		return String.valueOf(seq++);
	}

	private User newUser(String id, String username, String password) {
		User u = new User();
		u.id = id;
		u.username = username;
		u.password = password;
		users.add(u);
		return u;
	}

	private User user(String username) {
		return users.stream().filter(u -> u.username.equals(username)).findFirst().orElse(null);
	}

	private String login(User u) {
		// 32 hex characters.
		String key = UUID.randomUUID().toString().replace("-", "");
		keys.put(key, u);
		return key;
	}

	private JSONObject goods(String id) {
		// The whole array is converted on every call, then scanned. A null id matches nothing.
		return goods.toJavaList(JSONObject.class).stream().filter(g -> g.getString("id").equals(id)).findFirst().orElse(null);
	}

	/** 货品：product_id 为空时取该商品的第一个货品 */
	private static JSONObject product(JSONObject g, String productId) {
		// An empty products array makes get(0) throw.
		List<JSONObject> products = g.getJSONArray("products").toJavaList(JSONObject.class);
		if (productId == null || productId.isEmpty()) {
			return products.get(0);
		}
		return products.stream().filter(pr -> pr.getString("product_id").equals(productId)).findFirst().orElse(null);
	}

	private static String thumb(JSONObject g) {
		return HOST + "/upload/goods/" + g.getString("id") + ".png";
	}

	private static JSONObject collectItem(JSONObject g) {
		JSONObject first = product(g, null);
		// min_shop_price is the lowest price over all products, while shop_price and spec_str come
		// from the first product.
		double min = g.getJSONArray("products").toJavaList(JSONObject.class).stream().mapToDouble(pr -> pr.getDoubleValue("price")).min().orElse(0);
		return obj("id", g.getString("id"), "product_id", first.getString("product_id"), "keyword", g.getString("keyword"), "name", g.getString("name"),
				"thumb", thumb(g), "spec_str", first.getString("spec_text"), "min_shop_price", min, "shop_price", first.getDoubleValue("price"),
				"goods_number", g.getIntValue("goods_number"));
	}

	private static JSONObject line(User u, String key) {
		// A null key matches no line, because equals(null) is false.
		return u.cart.stream().filter(l -> l.getString("key").equals(key)).findFirst().orElse(null);
	}

	private static void setNum(JSONObject line, int num) {
		line.put("goods_num", num);
		// For example, 19.9 × 3 = 59.6999… is rounded to 59.7.
		line.put("total_price", round(line.getDoubleValue("shop_price") * num));
	}

	/**
	 * Keeps the newest-first order of u.orders.
	 */
	private static List<JSONObject> orders(User u, String type) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject o : u.orders) {
			if (matches(o, type)) {
				list.add(o);
			}
		}
		return list;
	}

	private static JSONObject order(User u, String sn) {
		return u.orders.stream().filter(o -> o.getString("order_sn").equals(sn)).findFirst().orElse(null);
	}

	private static JSONObject address(User u, String id) {
		return u.addresses.stream().filter(a -> a.getString("id").equals(id)).findFirst().orElse(null);
	}

	private String areaName(String id) {
		// Returns "" for an unknown or null id. Callers treat "" as "no such area".
		return areas.toJavaList(JSONObject.class).stream().filter(a -> a.getString("area_id").equals(id)).map(a -> a.getString("area_name")).findFirst().orElse("");
	}

	/* ================= 工具 ================= */

	private static JSONObject ok(String message, Object data) {
		return obj("result_code", 1, "result_message", message, "data", data);
	}

	private static JSONObject fail(String message) {
		return obj("result_code", 0, "result_message", message, "data", "");
	}

	private static JSONObject obj(Object... kv) {
		// Ordered keys keep the field order in the JSON. kv must alternate String keys and values,
		// and an odd length throws.
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static <T> List<T> page(List<T> list, Map<String, String> p) {
		// pagesize defaults to 20 and page to 1, and values below 1 become 1. With 45 items,
		// pagesize 20 and page 3, the result is items 40 to 44. Any page past the end gives an
		// empty list.
		int size = Math.max(1, toInt(p.get("pagesize"), 20));
		int from = Math.min(list.size(), (Math.max(1, toInt(p.get("page"), 1)) - 1) * size);
		// Copying detaches the page from the source list.
		return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
	}

	private static int toInt(String s, int def) {
		try {
			// A null s also throws NumberFormatException, so null gives def.
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static double round(double d) {
		// Rounds to cents: 5969.9999 rounds to 5970, giving 59.7.
		return Math.round(d * 100) / 100.0;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// For HttpExchange, length 0 would mean a chunked body, so an empty body is announced as
		// -1, meaning no body.
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		// close also ends the exchange, which is required for the next request on the dispatch
		// thread.
		ex.close();
	}

	private static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		// Pairs without "=" or with an empty name are skipped. A later duplicate overwrites an
		// earlier one, and "+" decodes to a space.
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** multipart/form-data：文本字段放入 p，文件字段（有 filename）放入 files */
	private static void parseMultipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
		// The boundary is the text after "boundary=" up to any ";", with quotes removed.
		String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		// Requiring "; " or " " before name= keeps filename= from matching.
		Pattern namePattern = Pattern.compile("[; ]name=\"([^\"]*)\"");
		// ISO-8859-1 maps each byte to one char, so file bytes survive the conversion back below.
		// The preamble and the trailing "--" piece have no name header and are skipped.
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			// A part with no blank line is matched against "", so any part that continues has head
			// ≥ 0.
			Matcher name = namePattern.matcher(head < 0 ? "" : part.substring(0, head));
			if (!name.find()) {
				continue;
			}
			// The content lies between the blank line and the CRLF that comes before the next
			// boundary. Math.max keeps a too-short part from giving a negative range.
			byte[] content = part.substring(head + 4, Math.max(head + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
			// A filename marks a file field. Everything else is decoded as UTF-8 text.
			if (part.substring(0, head).contains("filename=")) {
				files.put(name.group(1), content);
			} else {
				p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
		}
	}
}
