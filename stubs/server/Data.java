// Stand-in replacement of the app's backend (the real one can't be had); see server.Server.
package server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 应用后台的替代实现（stand-in replacement of the app's backend）：数据文件 server/data.json、
 * 由影院排片表推算出的今天起四天的场次，以及调用所改变的状态（订单、锁座、通券、评论、短信验证码、会员）。
 * 两代接口（AppApi、ToolsApi）共用这些数据。
 */
class Data {
	static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	String text;
	JsonObject root;
	final Random random = new Random();
	/** 短信替身：每个手机号最后一次下发的验证码（只记录，不发送） */
	final Map<String, String> lastCodes = new HashMap<String, String>();
	/** 尚未使用的验证码 */
	final Map<String, String> pendingCodes = new HashMap<String, String>();
	/** 旧版 sendVerify 的 verifyid → 手机号 */
	final Map<String, String> verifyIds = new HashMap<String, String>();
	/** 场次编号 → (座位编号 → "locked" 或 "sold") */
	final Map<String, Map<String, String>> seatStates = new HashMap<String, Map<String, String>>();
	final List<Order> orders = new ArrayList<Order>();
	final List<JsonObject> reviews = new ArrayList<JsonObject>();
	final List<JsonObject> cinemaComments = new ArrayList<JsonObject>();
	final List<String> feedbacks = new ArrayList<String>();
	final List<String> statistics = new ArrayList<String>();
	/** 外部支付（百事卡、话费、VIP 购买）的计费替身：默认未支付 */
	boolean outsidePaid;
	int seq;
	private String planDay;
	private Map<String, Plan> plans;

	/** 场次 */
	static class Plan {
		String id, date, time;
		JsonObject cinema, film, hall, event;
		double price;

		String aid() {
			return event == null ? "" : s(event, "eventCode");
		}

		boolean begun() {
			return (date + " " + time).compareTo(format("yyyy-MM-dd HH:mm", Calendar.getInstance())) <= 0;
		}
	}

	static class Seat {
		String id, rowName, name;
		int row, col, flag, seatRow, seatCol;
	}

	static class Order {
		String sid, payNo, serial = "", state = "待支付", created, aid = "", code = "", registID = "", mobile = "", sendMsg = "";
		JsonObject member;
		Plan plan;
		List<Seat> seats;
		int eventTickets;
		double money;
	}

	Data() {
		load();
	}

	/** 重新读入数据文件，忘掉全部状态 */
	void load() {
		try (InputStream in = Data.class.getResourceAsStream("data.json")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			text = new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException("server/data.json", e);
		}
		root = JsonParser.parseString(text).getAsJsonObject();
		lastCodes.clear();
		pendingCodes.clear();
		verifyIds.clear();
		seatStates.clear();
		orders.clear();
		reviews.clear();
		cinemaComments.clear();
		feedbacks.clear();
		statistics.clear();
		outsidePaid = false;
		seq = 0;
		planDay = null;
		for (JsonObject r : list("reviews")) {
			reviews.add(comment(r));
		}
		for (JsonObject r : list("cinemaComments")) {
			cinemaComments.add(comment(r));
		}
	}

	private JsonObject comment(JsonObject r) {
		JsonObject c = r.deepCopy();
		c.addProperty("id", String.valueOf(++seq));
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, -r.get("ago").getAsInt());
		c.addProperty("time", format("yyyy-MM-dd HH:mm:ss", cal));
		return c;
	}

	// ---- 取值与日期 ----

	static String s(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static String money(double v) {
		return String.format("%.2f", v);
	}

	static double num(String v) {
		try {
			return Double.parseDouble(v);
		} catch (Exception e) {
			return 0;
		}
	}

	static String format(String pattern, Calendar cal) {
		return new SimpleDateFormat(pattern).format(cal.getTime());
	}

	static String day(int offset) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, offset);
		return format("yyyy-MM-dd", cal);
	}

	static String now() {
		return format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance());
	}

	/** "+N"/"-N" 为距今天的天数，其他值原样返回 */
	static String rel(String v) {
		return v.matches("[+-]\\d+") ? day(Integer.parseInt(v.replace("+", ""))) : v;
	}

	/** 今天、明天、后天，之后是星期几 */
	static String dayName(String date) {
		for (int i = 0; i < 3; i++) {
			if (day(i).equals(date)) {
				return new String[] { "今天", "明天", "后天" }[i];
			}
		}
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
			return WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (Exception e) {
			return "";
		}
	}

	String next(String prefix) {
		return prefix + format("yyyyMMddHHmmss", Calendar.getInstance()) + (++seq);
	}

	String code() {
		return String.format("%06d", random.nextInt(1000000));
	}

	/** 短信替身：生成验证码并记下，不发送 */
	String sms(String phone) {
		String code = code();
		lastCodes.put(phone, code);
		pendingCodes.put(phone, code);
		return code;
	}

	/** 核对并用掉验证码 */
	boolean checkCode(String phone, String code) {
		if (code == null || !code.equals(pendingCodes.get(phone))) {
			return false;
		}
		pendingCodes.remove(phone);
		return true;
	}

	// ---- 数据查询 ----

	List<JsonObject> list(String name) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : root.getAsJsonArray(name)) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	JsonObject find(String list, String key, String value) {
		for (JsonObject o : list(list)) {
			if (s(o, key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	static boolean has(JsonObject o, String array, String value) {
		return o.has(array) && o.getAsJsonArray(array).toString().contains("\"" + value + "\"");
	}

	JsonObject cityByArea(String areaNo) {
		return find("cities", "areaNo", areaNo);
	}

	JsonObject cityByNo(String cityno) {
		return find("cities", "cityno", cityno);
	}

	/** 会员：登录名或手机号 */
	JsonObject member(String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		JsonObject m = find("members", "logName", name);
		return m != null ? m : find("members", "msisdn", name);
	}

	JsonObject memberById(String id) {
		return find("members", "id", id);
	}

	/** 新手机号在短信验证通过后成为会员 */
	JsonObject newMember(String phone, String areaNo) {
		JsonObject m = new JsonObject();
		m.addProperty("id", String.valueOf(root.getAsJsonArray("members").size() + 1));
		m.addProperty("logName", phone);
		m.addProperty("password", "");
		m.addProperty("msisdn", phone);
		m.addProperty("busLevel", "0");
		m.addProperty("userName", "");
		m.addProperty("city", s(cityByArea(areaNo), "cityno"));
		m.addProperty("amount", "0.00");
		m.addProperty("points", 0);
		m.add("pointInfo", new JsonObject());
		m.add("often", new JsonArray());
		m.add("vouchers", new JsonArray());
		m.addProperty("effectiveDate", day(0));
		root.getAsJsonArray("members").add(m);
		return m;
	}

	/** 普通会员每张票收手续费 3 元，包月、包年会员免收 */
	static double fee(JsonObject m) {
		return "0".equals(s(m, "busLevel")) ? 3 : 0;
	}

	static String typeName(String busLevel) {
		if ("3".equals(busLevel) || "4".equals(busLevel)) {
			return "网站包年";
		}
		return "0".equals(busLevel) ? "普通会员" : "网站包月";
	}

	List<JsonObject> cinemas(String areaNo) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject c : list("cinemas")) {
			if (areaNo == null || s(c, "areaNo").equals(areaNo)) {
				l.add(c);
			}
		}
		return l;
	}

	/** 某状态的影片（"1" 正在热映，"2" 即将上映）；areaNo 不为 null 时只要在该城市有场次的 */
	List<JsonObject> films(String status, String areaNo) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject f : list("films")) {
			if (!s(f, "status").equals(status)) {
				continue;
			}
			if (areaNo == null || !select(null, areaNo, s(f, "extId"), null, null).isEmpty()) {
				l.add(f);
			}
		}
		return l;
	}

	String eventEnd(JsonObject e) {
		return rel(s(e, "endTime")) + " 23:59:59";
	}

	// ---- 场次 ----

	/** 今天起四天的场次，按日期、影院、影片（排片表中首次出现的顺序）、时间；日期变了就重新推算 */
	Map<String, Plan> plans() {
		String today = day(0);
		if (today.equals(planDay)) {
			return plans;
		}
		planDay = today;
		plans = new LinkedHashMap<String, Plan>();
		for (int d = 0; d < 4; d++) {
			String date = day(d);
			for (JsonObject c : list("cinemas")) {
				// 一部影片可有几条排片（如在不同影厅），它当天的场次合起来按时间排
				Map<JsonObject, List<Plan>> byFilm = new LinkedHashMap<JsonObject, List<Plan>>();
				for (JsonElement se : c.getAsJsonArray("schedule")) {
					JsonObject entry = se.getAsJsonObject();
					if (entry.has("days") && !entry.getAsJsonArray("days").toString().matches(".*\\b" + d + "\\b.*")) {
						continue;
					}
					for (JsonElement t : entry.getAsJsonArray("times")) {
						Plan p = new Plan();
						p.date = date;
						p.time = t.getAsString();
						p.cinema = c;
						p.film = find("films", "extId", s(entry, "film"));
						for (JsonElement h : c.getAsJsonArray("halls")) {
							if (s(h.getAsJsonObject(), "no").equals(s(entry, "hall"))) {
								p.hall = h.getAsJsonObject();
							}
						}
						p.price = num(entry.has("price") ? s(entry, "price") : s(c, "price"));
						p.id = s(c, "extId") + date.replace("-", "") + p.time.replace(":", "") + s(p.hall, "no");
						p.event = eventFor(p, d);
						byFilm.computeIfAbsent(p.film, f -> new ArrayList<Plan>()).add(p);
					}
				}
				for (List<Plan> shows : byFilm.values()) {
					shows.sort((a, b) -> a.time.compareTo(b.time));
					for (Plan p : shows) {
						plans.put(p.id, p);
					}
				}
			}
		}
		return plans;
	}

	/** 场次所属的活动：活动的影院和影片，活动结束前；定场活动只含它那一场 */
	private JsonObject eventFor(Plan p, int d) {
		for (JsonObject e : list("events")) {
			String cinema = s(p.cinema, "extId"), film = s(p.film, "extId");
			if (!has(e, "cinemas", cinema) || !has(e, "films", film) || p.date.compareTo(rel(s(e, "endTime"))) > 0) {
				continue;
			}
			JsonObject fixed = e.getAsJsonObject("plan");
			if (fixed == null || (s(fixed, "cinema").equals(cinema) && s(fixed, "film").equals(film)
					&& fixed.get("day").getAsInt() == d && s(fixed, "time").equals(p.time))) {
				return e;
			}
		}
		return null;
	}

	/** 按条件挑场次，null 表示不限；eventCode 为 "" 时也不限 */
	List<Plan> select(String cinema, String areaNo, String film, String date, String eventCode) {
		List<Plan> l = new ArrayList<Plan>();
		for (Plan p : plans().values()) {
			if ((cinema == null || s(p.cinema, "extId").equals(cinema))
					&& (areaNo == null || s(p.cinema, "areaNo").equals(areaNo))
					&& (film == null || s(p.film, "extId").equals(film))
					&& (date == null || p.date.equals(date))
					&& (eventCode == null || eventCode.isEmpty() || p.aid().equals(eventCode))) {
				l.add(p);
			}
		}
		return l;
	}

	/** 定场活动的场次编号 */
	String eventPlanId(JsonObject e) {
		for (Plan p : plans().values()) {
			if (e.has("plan") && p.event == e) {
				return p.id;
			}
		}
		return "";
	}

	/** 影厅座位图：O 普通座，L/R 情侣座左右，_ 过道；行列从 1 开始 */
	List<Seat> seats(Plan p) {
		List<Seat> l = new ArrayList<Seat>();
		JsonArray rows = root.getAsJsonObject("plans").getAsJsonArray(s(p.hall, "plan"));
		for (int r = 0; r < rows.size(); r++) {
			String row = rows.get(r).getAsString();
			int n = 0;
			for (int c = 0; c < row.length(); c++) {
				char ch = row.charAt(c);
				if (ch == '_') {
					continue;
				}
				Seat seat = new Seat();
				seat.row = r + 1;
				seat.col = c + 1;
				seat.seatRow = r + 1;
				seat.seatCol = ++n;
				seat.id = seat.row + "_" + seat.col;
				seat.flag = ch == 'L' ? 1 : ch == 'R' ? 2 : 0;
				seat.rowName = seat.seatRow + "排";
				seat.name = seat.seatRow + "排" + seat.seatCol + "号";
				l.add(seat);
			}
		}
		return l;
	}

	/** 座位状态：null 可选，"locked" 已锁，"sold" 已售 */
	String seatState(Plan p, Seat seat) {
		Map<String, String> states = seatStates.get(p.id);
		return states == null ? null : states.get(seat.id);
	}

	int maxCol(Plan p) {
		int max = 0;
		for (Seat seat : seats(p)) {
			max = Math.max(max, seat.col);
		}
		return max;
	}

	/** 检查并取出要买的座位；出错时返回 null 并把原因放进 error[0] */
	List<Seat> pick(Plan p, List<String> ids, String[] error) {
		List<Seat> all = seats(p), picked = new ArrayList<Seat>();
		if (ids.isEmpty() || ids.size() > 4) {
			error[0] = "每单可购买1至4张电影票";
			return null;
		}
		for (String id : ids) {
			Seat found = null;
			for (Seat seat : all) {
				if (seat.id.equals(id)) {
					found = seat;
				}
			}
			if (found == null || picked.contains(found)) {
				error[0] = "座位不存在";
				return null;
			}
			if (seatState(p, found) != null) {
				error[0] = found.name + "已被占用，请重新选座";
				return null;
			}
			picked.add(found);
		}
		for (Seat seat : picked) {
			if (seat.flag != 0) {
				String partner = seat.row + "_" + (seat.flag == 1 ? seat.col + 1 : seat.col - 1);
				if (!ids.contains(partner)) {
					error[0] = "情侣座需成对购买";
					return null;
				}
			}
		}
		return picked;
	}

	/** 没选座时（旧版活动购票）自动挑可选的普通座 */
	List<Seat> autoPick(Plan p, int count) {
		List<Seat> l = new ArrayList<Seat>();
		for (Seat seat : seats(p)) {
			if (l.size() < count && seat.flag == 0 && seatState(p, seat) == null) {
				l.add(seat);
			}
		}
		return l;
	}

	// ---- 活动 ----

	/** 会员在活动中已用（待支付或已支付）的活动票数；member 为 null 时是全部会员 */
	int eventUsed(String eventCode, JsonObject member) {
		int n = 0;
		for (Order o : orders) {
			if (o.aid.equals(eventCode) && (member == null || o.member == member) && !"支付失败".equals(o.state)) {
				n += o.eventTickets;
			}
		}
		return n;
	}

	/** 会员这一单最多能用几张活动票 */
	int eventAllowed(JsonObject e, JsonObject member) {
		int left = e.get("individualVotes").getAsInt() - eventUsed(s(e, "eventCode"), member);
		return Math.max(0, Math.min(left, e.get("votes").getAsInt() - eventUsed(s(e, "eventCode"), null)));
	}

	// ---- 订单 ----

	/** 锁座下单：活动票按活动价，其余按场次价，每张加会员手续费 */
	Order order(JsonObject member, Plan p, List<Seat> seats, int eventTickets, double fee) {
		Order o = new Order();
		o.sid = next("YX");
		o.payNo = next("PAY");
		o.created = now();
		o.member = member;
		o.plan = p;
		o.seats = seats;
		o.mobile = s(member, "msisdn");
		o.aid = eventTickets > 0 ? p.aid() : "";
		o.eventTickets = eventTickets;
		double eventPrice = p.event == null ? 0 : num(s(p.event, "eventPrice"));
		o.money = eventTickets * (eventPrice + fee) + (seats.size() - eventTickets) * (p.price + fee);
		Map<String, String> states = seatStates.get(p.id);
		if (states == null) {
			seatStates.put(p.id, states = new HashMap<String, String>());
		}
		for (Seat seat : seats) {
			states.put(seat.id, "locked");
		}
		orders.add(o);
		return o;
	}

	Order findOrder(String no) {
		for (Order o : orders) {
			if (o.sid.equals(no) || o.payNo.equals(no) || o.serial.equals(no)) {
				return o;
			}
		}
		return null;
	}

	String seatNames(Order o) {
		StringBuilder sb = new StringBuilder();
		for (Seat seat : o.seats) {
			sb.append(sb.length() > 0 ? "," : "").append(seat.name);
		}
		return sb.toString();
	}

	/** 支付完成：座位售出，生成取票码和短信内容 */
	void paid(Order o) {
		o.state = "支付成功";
		o.code = code();
		for (Seat seat : o.seats) {
			seatStates.get(o.plan.id).put(seat.id, "sold");
		}
		o.sendMsg = "您已成功购买" + s(o.plan.cinema, "cinemaName") + s(o.plan.hall, "name") + " " + o.plan.date + " " + o.plan.time
				+ "《" + s(o.plan.film, "showName") + "》" + seatNames(o) + "，取票码" + o.code + "。";
	}

	/** 支付失败：释放座位 */
	void failed(Order o) {
		o.state = "支付失败";
		for (Seat seat : o.seats) {
			seatStates.get(o.plan.id).remove(seat.id);
		}
	}

	List<Order> orders(JsonObject member) {
		List<Order> l = new ArrayList<Order>();
		for (Order o : orders) {
			if (o.member == member) {
				l.add(0, o);
			}
		}
		return l;
	}

	// ---- 通券 ----

	JsonObject voucher(JsonObject member, String code) {
		if (member != null) {
			for (JsonElement v : member.getAsJsonArray("vouchers")) {
				if (s(v.getAsJsonObject(), "etagCode").equals(code)) {
					return v.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** 通券不可用的原因，可用时为 null（状态 2 未使用，4 已使用） */
	String voucherError(JsonObject v) {
		if (v == null) {
			return "不是您的通券";
		}
		if (!"2".equals(s(v, "status"))) {
			return "已使用";
		}
		if (rel(s(v, "endTime")).compareTo(day(0)) < 0) {
			return "已过期";
		}
		return null;
	}

	/** 评论分页，最新的在前 */
	static List<JsonObject> page(List<JsonObject> all, String key, String value, int from, int to) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject c : all) {
			if (s(c, key).equals(value)) {
				l.add(0, c);
			}
		}
		l.sort((a, b) -> s(b, "time").compareTo(s(a, "time")));
		return l.subList(Math.min(Math.max(from, 0), l.size()), Math.min(Math.max(to, 0), l.size()));
	}

	JsonObject addComment(List<JsonObject> to, String key, String value, String user, String userName, String content, String level) {
		JsonObject c = new JsonObject();
		c.addProperty(key, value);
		c.addProperty("user", user);
		c.addProperty("userName", userName);
		c.addProperty("content", content);
		c.addProperty("level", level);
		c.addProperty("id", String.valueOf(++seq));
		c.addProperty("time", now());
		to.add(c);
		return c;
	}
}
