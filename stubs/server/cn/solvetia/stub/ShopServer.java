// 替代服务器：应用的商家服务器无法得到，这是它的一个小的可用替代品（不是原服务器）。
// 它在 127.0.0.1:80 上回答 /app/sfapp.php?action=... 的各个动作（见 shared/protocol.md），
// 数据从 stubs/data/shop.json 读入，按应用的请求修改并保存在内存里；
// 还提供 /app/agreement.html、/app/findpass.html 两个页面和 /images/ 下的纯色占位图片。
package cn.solvetia.stub;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

public class ShopServer {
	/** 首页每页的商家数 */
	static final int PAGE_SIZE = 3;
	private static final File DATA = new File("stubs/data");

	private final JsonObject db;
	private final Random random = new Random();
	private int nextOrderId = 2001;
	private HttpServer server;
	/** 每张图片回答前等的毫秒数，测试用它模拟慢的网络 */
	public volatile long pictureDelay;

	public ShopServer() throws IOException {
		db = JsonParser.parseString(new String(Files.readAllBytes(new File(DATA, "shop.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** 读入种子数据并在 80 端口开始服务 */
	public static ShopServer start() throws IOException {
		ShopServer shop = new ShopServer();
		shop.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		shop.server.createContext("/", shop::handle);
		// 请求并行回答，慢的图片不挡住数据
		shop.server.setExecutor(Executors.newCachedThreadPool());
		shop.server.start();
		return shop;
	}

	public void stop() {
		server.stop(0);
		((ExecutorService) server.getExecutor()).shutdownNow();
	}

	/** 一张表现在的内容（JSON），看应用改了什么 */
	public synchronized String data(String table) {
		return json(db.get(table));
	}

	/** 测试改种子数据，如去掉一个字段 */
	public synchronized void change(Consumer<JsonObject> change) {
		change.accept(db);
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("shop server on 127.0.0.1:80");
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "text/plain; charset=utf-8";
		if (path.equals("/app/sfapp.php")) {
			Map<String, String> p = params(ex);
			synchronized (this) {
				body = action(p.getOrDefault("action", ""), p).getBytes(StandardCharsets.UTF_8);
			}
		} else if (path.equals("/app/agreement.html") || path.equals("/app/findpass.html")) {
			body = Files.readAllBytes(new File(DATA, path.substring(5)).toPath());
			type = "text/html; charset=utf-8";
		} else if (path.matches("/images/\\w+\\.png")) {
			try {
				Thread.sleep(pictureDelay);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			body = png(path);
			type = "image/png";
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** 查询串和表单里的参数，UTF-8 */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		InputStream in = ex.getRequestBody();
		String form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		String query = ex.getRequestURI().getRawQuery();
		for (String part : ((query == null ? "" : query) + "&" + form).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	/** 图片的颜色（ARGB），由路径决定 */
	public static int colour(String path) {
		return Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.9f).getRGB();
	}

	/** 每张图一个纯色形状，颜色由文件名决定 */
	private static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(colour(path), true));
		if (path.startsWith("/images/p")) {
			g.fillRect(0, 0, 48, 48);
		} else {
			g.fillOval(0, 0, 48, 48);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private String action(String action, Map<String, String> p) {
		switch (action) {
		case "partner":
			return partnerPage(p);
		case "all":
			return json(db.get("cities"));
		case "partner_show":
			return partnerShow(p.get("userid"), p.get("partnerid"));
		case "addshoucang":
			return toggleFavourite(p.get("userid"), p.get("teamid"));
		case "showshoucang":
			return showFavourites(p.get("userid"));
		case "delshoucang":
			removeAll(db.getAsJsonArray("favourites"), "userid", p.get("userid"));
			return "success";
		case "pl_show":
			return reviews(p.get("partnerid"));
		case "cai_list":
			return menu(p.get("partnerid"));
		case "search":
			return search(p.getOrDefault("name", ""));
		case "map":
			return mapList(p.get("cityid"));
		case "login":
			return login(p.get("username"), p.get("password"));
		case "zhuce":
			return register(p.get("mobile"), p.get("pass"));
		case "modifypass":
			return modifyPass(p.get("userid"), p.get("pass"), p.get("pass1"));
		case "modifymobile":
			return modifyMobile(p.get("userid"), p.get("mobile"), p.get("mobile1"));
		case "unpay":
			return orderList(p.get("userid"), false);
		case "pay_state":
			return orderList(p.get("userid"), true);
		case "delorder":
			return deleteOrder(p.get("userid"), p.get("orderid"));
		case "order_des":
			return orderDetail(p.get("userid"), p.get("orderid"));
		case "tuikuan":
			return refund(p.get("orderid"), p.get("reason"));
		case "suggest":
			return suggest(p.get("suggestions"), p.get("contactway"));
		case "order":
			return newOrder(p);
		case "pay":
			return pay(p.get("userid"), p.get("orderid"));
		case "pinglun":
			return review(p);
		default:
			return "wrong";
		}
	}

	// ---------- 商家 ----------

	private String partnerPage(Map<String, String> p) {
		String cityid = p.getOrDefault("cityid", "0");
		String quyu = p.getOrDefault("quyu", "0");
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject partner : objects("partners")) {
			if ((cityid.equals("0") || cityid.equals(s(partner, "cityid")))
					&& (quyu.equals("0") || inArea(s(partner, "areaid"), quyu))) {
				found.add(partner);
			}
		}
		found.sort(order(p.getOrDefault("attrid", "0").trim()));
		int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
		JsonArray rows = new JsonArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
			rows.add(pick(found.get(i), "id", "title", "image", "appjieshao"));
		}
		return json(rows);
	}

	/** 商家的区域是 quyu 本身或它下面的区域 */
	private boolean inArea(String areaid, String quyu) {
		for (JsonElement city : db.getAsJsonArray("cities")) {
			JsonElement areas = city.getAsJsonObject().get("subarea");
			for (JsonElement area : areas.isJsonArray() ? areas.getAsJsonArray() : new JsonArray()) {
				if (s(area.getAsJsonObject(), "areaid").equals(quyu)) {
					return contains(area.getAsJsonObject(), areaid);
				}
			}
		}
		return false;
	}

	/** area 自己或它下面的某一级是 areaid */
	private static boolean contains(JsonObject area, String areaid) {
		if (s(area, "areaid").equals(areaid)) {
			return true;
		}
		JsonElement sub = area.get("subarea");
		for (JsonElement e : sub.isJsonArray() ? sub.getAsJsonArray() : new JsonArray()) {
			if (contains(e.getAsJsonObject(), areaid)) {
				return true;
			}
		}
		return false;
	}

	/** attrid：0 默认，1 最近，2 消费最低，3 消费最高，4 最新 */
	private Comparator<JsonObject> order(String attrid) {
		final JsonObject center = db.getAsJsonObject("center");
		switch (attrid) {
		case "1":
			return Comparator.comparingDouble(o -> Math.hypot(d(o, "lat") - d(center, "lat"), d(o, "lng") - d(center, "lng")));
		case "2":
			return Comparator.comparingDouble(o -> d(o, "price"));
		case "3":
			return Comparator.comparingDouble((JsonObject o) -> d(o, "price")).reversed();
		case "4":
			return Comparator.comparingDouble((JsonObject o) -> d(o, "created")).reversed();
		default:
			return Comparator.comparingDouble(o -> d(o, "id"));
		}
	}

	private String partnerShow(String userid, String partnerid) {
		JsonObject partner = find("partners", "id", partnerid);
		if (partner == null) {
			return "wrong";
		}
		JsonObject o = pick(partner, "id", "title", "image", "appjieshao", "address", "phone", "lat", "lng", "url");
		o.addProperty("shoucang", favourite(userid, partnerid) == null ? "N" : "Y");
		o.add("tuijian", partner.get("tuijian"));
		JsonArray pinglun = new JsonArray();
		for (JsonObject r : partnerReviews(partnerid)) {
			if (pinglun.size() < 3) {
				pinglun.add(pick(r, "username", "conten", "fen", "time"));
			}
		}
		o.add("pinglun", pinglun);
		return json(o);
	}

	private String search(String name) {
		JsonArray rows = new JsonArray();
		for (JsonObject partner : objects("partners")) {
			if (!name.isEmpty() && s(partner, "title").contains(name)) {
				rows.add(pick(partner, "id", "title", "image", "appjieshao"));
			}
		}
		return json(rows);
	}

	/** 地图上的商家，appjieshao 是地址 */
	private String mapList(String cityid) {
		JsonArray rows = new JsonArray();
		for (JsonObject partner : objects("partners")) {
			// 空的 cityid 是全部城市
			if (cityid != null && !cityid.isEmpty() && !cityid.equals(s(partner, "cityid"))) {
				continue;
			}
			JsonObject o = pick(partner, "id", "title", "image", "lat", "lng");
			o.addProperty("appjieshao", s(partner, "address"));
			rows.add(o);
		}
		return json(rows);
	}

	private String menu(String partnerid) {
		JsonObject partner = find("partners", "id", partnerid);
		if (partner == null) {
			return "[]";
		}
		JsonArray menu = partner.getAsJsonArray("menu").deepCopy();
		for (JsonElement group : menu) {
			for (JsonElement cai : group.getAsJsonObject().getAsJsonArray("cai")) {
				cai.getAsJsonObject().addProperty("num", "0");
			}
		}
		return json(menu);
	}

	private JsonObject dish(JsonObject partner, String id) {
		for (JsonElement group : partner.getAsJsonArray("menu")) {
			for (JsonElement cai : group.getAsJsonObject().getAsJsonArray("cai")) {
				if (s(cai.getAsJsonObject(), "id").equals(id)) {
					return cai.getAsJsonObject();
				}
			}
		}
		return null;
	}

	// ---------- 收藏和评论 ----------

	private JsonObject favourite(String userid, String partnerid) {
		for (JsonObject f : objects("favourites")) {
			if (s(f, "userid").equals(userid) && s(f, "partner_id").equals(partnerid)) {
				return f;
			}
		}
		return null;
	}

	private String toggleFavourite(String userid, String partnerid) {
		if (user(userid) == null || find("partners", "id", partnerid) == null) {
			return "wrong";
		}
		JsonObject f = favourite(userid, partnerid);
		if (f != null) {
			db.getAsJsonArray("favourites").remove(f);
			return "quxiao";
		}
		f = new JsonObject();
		f.addProperty("userid", userid);
		f.addProperty("partner_id", partnerid);
		db.getAsJsonArray("favourites").add(f);
		return "shoucang";
	}

	private String showFavourites(String userid) {
		JsonArray rows = new JsonArray();
		for (JsonObject f : objects("favourites")) {
			if (s(f, "userid").equals(userid)) {
				JsonObject partner = find("partners", "id", s(f, "partner_id"));
				JsonObject o = pick(partner, "title", "appjieshao", "image");
				o.addProperty("partner_id", s(partner, "id"));
				rows.add(o);
			}
		}
		return json(rows);
	}

	/** 商家的评论，最新的在前 */
	private List<JsonObject> partnerReviews(String partnerid) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject r : objects("reviews")) {
			if (s(r, "partner_id").equals(partnerid)) {
				list.add(r);
			}
		}
		list.sort(Comparator.comparingDouble((JsonObject r) -> d(r, "time")).reversed());
		return list;
	}

	private String reviews(String partnerid) {
		JsonArray rows = new JsonArray();
		for (JsonObject r : partnerReviews(partnerid)) {
			JsonObject o = pick(r, "username", "conten", "fen");
			o.addProperty("tiem", s(r, "time"));
			rows.add(o);
		}
		return json(rows);
	}

	private String review(Map<String, String> p) {
		JsonObject order = userOrder(p.get("userid"), p.get("orderid"));
		if (order == null || !s(order, "cou_consume").equals("Y") || !s(order, "partner_id").equals(p.get("partnerid"))) {
			return "wrong";
		}
		if (find("reviews", "orderid", s(order, "id")) != null) {
			return "exist";
		}
		JsonObject r = new JsonObject();
		r.addProperty("partner_id", s(order, "partner_id"));
		r.addProperty("orderid", s(order, "id"));
		r.addProperty("username", s(user(p.get("userid")), "username"));
		r.addProperty("fen", p.getOrDefault("fen", "0"));
		r.addProperty("conten", p.getOrDefault("conten", ""));
		r.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
		db.getAsJsonArray("reviews").add(r);
		return "success";
	}

	private String suggest(String suggestions, String contactway) {
		if (suggestions == null || suggestions.isEmpty() || contactway == null || contactway.isEmpty()) {
			return "失败";
		}
		JsonObject o = new JsonObject();
		o.addProperty("suggestions", suggestions);
		o.addProperty("contactway", contactway);
		db.getAsJsonArray("suggestions").add(o);
		return "成功";
	}

	// ---------- 用户 ----------

	private JsonObject user(String userid) {
		return find("users", "userid", userid);
	}

	private String login(String name, String password) {
		for (JsonObject u : objects("users")) {
			if ((s(u, "username").equals(name) || s(u, "mobile").equals(name)) && s(u, "password").equals(password)) {
				JsonObject o = pick(u, "userid", "username", "grade", "money", "mobile", "score");
				int favourites = 0, paid = 0, unpaid = 0, coupons = 0;
				for (JsonObject f : objects("favourites")) {
					favourites += s(f, "userid").equals(s(u, "userid")) ? 1 : 0;
				}
				for (JsonObject order : objects("orders")) {
					if (s(order, "userid").equals(s(u, "userid"))) {
						boolean isPaid = s(order, "paid").equals("Y");
						paid += isPaid ? 1 : 0;
						unpaid += isPaid ? 0 : 1;
						coupons += isPaid && s(order, "cou_consume").equals("N") ? 1 : 0;
					}
				}
				o.addProperty("shoucang", String.valueOf(favourites));
				o.addProperty("couponnumber", String.valueOf(coupons));
				o.addProperty("payordernumber", String.valueOf(paid));
				o.addProperty("nupayordernumber", String.valueOf(unpaid));
				return json(o);
			}
		}
		return "{\"userid\":\"null\"}";
	}

	private boolean mobileTaken(String mobile) {
		for (JsonObject u : objects("users")) {
			if (s(u, "mobile").equals(mobile) || s(u, "username").equals(mobile)) {
				return true;
			}
		}
		return false;
	}

	private String register(String mobile, String pass) {
		if (mobile == null || mobile.isEmpty() || pass == null || pass.isEmpty()) {
			return "wrong";
		}
		if (mobileTaken(mobile)) {
			return "exist";
		}
		JsonObject u = new JsonObject();
		u.addProperty("userid", String.valueOf(db.getAsJsonArray("users").size() + 1));
		u.addProperty("username", mobile);
		u.addProperty("password", pass);
		u.addProperty("mobile", mobile);
		u.addProperty("grade", "普通会员");
		u.addProperty("money", "0.00");
		u.addProperty("score", "0");
		db.getAsJsonArray("users").add(u);
		return "success";
	}

	private String modifyPass(String userid, String pass, String pass1) {
		JsonObject u = user(userid);
		if (u == null || !s(u, "password").equals(pass) || pass1 == null || pass1.isEmpty()) {
			return "wrong";
		}
		u.addProperty("password", pass1);
		return "success";
	}

	private String modifyMobile(String userid, String mobile, String mobile1) {
		JsonObject u = user(userid);
		if (u == null || !s(u, "mobile").equals(mobile) || mobile1 == null || mobile1.isEmpty() || mobileTaken(mobile1)) {
			return "wrong";
		}
		u.addProperty("mobile", mobile1);
		return "success";
	}

	// ---------- 订单 ----------

	private JsonObject userOrder(String userid, String orderid) {
		JsonObject order = find("orders", "id", orderid);
		return order != null && s(order, "userid").equals(userid) ? order : null;
	}

	/** 订单的总价，按服务器的菜价计算 */
	private BigDecimal total(JsonObject order) {
		JsonObject partner = find("partners", "id", s(order, "partner_id"));
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonElement c : order.getAsJsonArray("cai")) {
			JsonObject dish = dish(partner, s(c.getAsJsonObject(), "id"));
			sum = sum.add(new BigDecimal(s(dish, "team_price")).multiply(new BigDecimal(s(c.getAsJsonObject(), "num"))));
		}
		return sum.setScale(2);
	}

	private String orderList(String userid, boolean paid) {
		JsonArray rows = new JsonArray();
		for (JsonObject order : objects("orders")) {
			if (s(order, "userid").equals(userid) && s(order, "paid").equals(paid ? "Y" : "N")) {
				JsonObject partner = find("partners", "id", s(order, "partner_id"));
				JsonObject o = pick(partner, "title", "image");
				o.addProperty("id", s(order, "id"));
				int count = 0;
				for (JsonElement c : order.getAsJsonArray("cai")) {
					count += Integer.parseInt(s(c.getAsJsonObject(), "num"));
				}
				o.addProperty("appjieshao", count + "份 共" + total(order) + "元");
				if (paid) {
					o.addProperty("consume", s(order, "cou_consume"));
				}
				rows.add(o);
			}
		}
		return json(rows);
	}

	private String deleteOrder(String userid, String orderid) {
		JsonObject order = userOrder(userid, orderid);
		if (order == null || !s(order, "paid").equals("N")) {
			return "wrong";
		}
		db.getAsJsonArray("orders").remove(order);
		return "delsuccess";
	}

	private String orderDetail(String userid, String orderid) {
		JsonObject order = userOrder(userid, orderid);
		if (order == null) {
			return "wrong";
		}
		JsonObject partner = find("partners", "id", s(order, "partner_id"));
		JsonObject o = pick(order, "id", "partner_id", "cou_id", "cou_secret", "cou_consume");
		o.addProperty("par_phone", s(partner, "phone"));
		o.addProperty("par_address", s(partner, "address"));
		o.addProperty("par_lat", s(partner, "lat"));
		o.addProperty("par_lng", s(partner, "lng"));
		o.addProperty("yd_renshu", s(order, "renshu"));
		o.addProperty("yd_content", s(order, "neirong"));
		o.addProperty("yd_time", s(order, "time"));
		JsonArray dishes = new JsonArray();
		for (JsonElement c : order.getAsJsonArray("cai")) {
			JsonObject dish = dish(partner, s(c.getAsJsonObject(), "id"));
			BigDecimal num = new BigDecimal(s(c.getAsJsonObject(), "num"));
			JsonObject d = pick(dish, "title", "team_price");
			d.addProperty("price", new BigDecimal(s(dish, "team_price")).multiply(num).setScale(2).toString());
			d.addProperty("quantity", num.toString());
			dishes.add(d);
		}
		JsonObject cai = new JsonObject();
		cai.addProperty("zong_price", total(order).toString());
		cai.add("cai", dishes);
		o.add("cai", cai);
		return json(o);
	}

	private String newOrder(Map<String, String> p) {
		JsonObject partner = find("partners", "id", p.get("partnerid"));
		if (user(p.get("userid")) == null || partner == null) {
			return "wrong";
		}
		JsonArray cai;
		try {
			cai = JsonParser.parseString(p.getOrDefault("cai", "")).getAsJsonArray();
		} catch (RuntimeException e) {
			return "wrong";
		}
		JsonArray dishes = new JsonArray();
		for (JsonElement c : cai) {
			String id = s(c.getAsJsonObject(), "id");
			String num = s(c.getAsJsonObject(), "num");
			if (dish(partner, id) == null || !num.matches("[1-9]\\d*")) {
				return "wrong";
			}
			JsonObject d = new JsonObject();
			d.addProperty("id", id);
			d.addProperty("num", num);
			dishes.add(d);
		}
		if (dishes.size() == 0) {
			return "wrong";
		}
		JsonObject order = new JsonObject();
		order.addProperty("id", String.valueOf(nextOrderId++));
		order.addProperty("userid", p.get("userid"));
		order.addProperty("partner_id", s(partner, "id"));
		order.addProperty("paid", "N");
		order.add("cai", dishes);
		order.addProperty("renshu", p.getOrDefault("renshu", ""));
		order.addProperty("neirong", p.getOrDefault("neirong", ""));
		order.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
		order.addProperty("cou_id", "");
		order.addProperty("cou_secret", "");
		order.addProperty("cou_consume", "N");
		db.getAsJsonArray("orders").add(order);
		return s(order, "id");
	}

	private String pay(String userid, String orderid) {
		JsonObject order = userOrder(userid, orderid);
		if (order == null || !s(order, "paid").equals("N")) {
			return "wrong";
		}
		JsonObject u = user(userid);
		BigDecimal money = new BigDecimal(s(u, "money"));
		BigDecimal total = total(order);
		if (money.compareTo(total) < 0) {
			return "nomoney";
		}
		u.addProperty("money", money.subtract(total).setScale(2).toString());
		order.addProperty("paid", "Y");
		order.addProperty("cou_id", String.valueOf(5000 + Integer.parseInt(s(order, "id")) % 1000));
		order.addProperty("cou_secret", String.format("%06d", random.nextInt(1000000)));
		order.addProperty("cou_consume", "N");
		return "success";
	}

	private String refund(String orderid, String reason) {
		JsonObject order = find("orders", "id", orderid);
		if (order == null || !s(order, "paid").equals("Y") || !s(order, "cou_consume").equals("N")
				|| reason == null || reason.isEmpty()) {
			return "wrong";
		}
		if (find("refunds", "orderid", orderid) != null) {
			return "exist";
		}
		JsonObject r = new JsonObject();
		r.addProperty("orderid", orderid);
		r.addProperty("reason", reason);
		db.getAsJsonArray("refunds").add(r);
		return "success";
	}

	// ---------- 数据工具 ----------

	private List<JsonObject> objects(String table) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : db.getAsJsonArray(table)) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	private JsonObject find(String table, String key, String value) {
		for (JsonObject o : objects(table)) {
			if (s(o, key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private void removeAll(JsonArray table, String key, String value) {
		for (int i = table.size() - 1; i >= 0; i--) {
			if (s(table.get(i).getAsJsonObject(), key).equals(value)) {
				table.remove(i);
			}
		}
	}

	private static JsonObject pick(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		for (String key : keys) {
			o.addProperty(key, s(from, key));
		}
		return o;
	}

	private static String s(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static double d(JsonObject o, String key) {
		return Double.parseDouble(s(o, key));
	}

	private static String json(JsonElement e) {
		return new GsonBuilder().disableHtmlEscaping().create().toJson(e);
	}
}
