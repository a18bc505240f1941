// Stand-in replacement of the app's backend (the real one can't be had); see server.Server.
package server;

import static server.Data.map;
import static server.Data.money;
import static server.Data.s;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 应用后台的替代实现（stand-in replacement of the app's backend）：旧版客户端 tools 的接口（POST /tools）。
 * 表单参数 method 和各方法的参数；应答为 JSON 对象或数组，结果码 resultcode "0000" 表示成功。
 * 图片地址是完整的 URL。
 */
class ToolsApi {
	final Data d;

	ToolsApi(Data d) {
		this.d = d;
	}

	static Map<String, Object> result(String code, String msg) {
		return map("resultcode", code, "resultmsg", msg);
	}

	static Map<String, Object> ok(String msg) {
		return result("0000", msg);
	}

	Object handle(Map<String, String> p, String base) {
		String method = String.valueOf(p.get("method"));
		JsonObject m = d.memberById(p.get("userId"));
		Map<String, Object> r;
		List<Object> l = new ArrayList<Object>();
		String areaNo = s(d.cityByNo(p.get("cityCode")), "areaNo");
		switch (method) {
		case "getAreaInfo":
			for (JsonObject c : d.list("cities")) {
				l.add(map("cityno", s(c, "cityno"), "cityname", s(c, "name")));
			}
			return l;
		case "getAppVersion":
			JsonObject v = d.root.getAsJsonObject("version");
			return map("version", s(v, "versionName"), "updateflag", "0".equals(s(v, "isupdate")) ? "0" : "1", "size", s(v, "size"),
					"downurl", base + s(v, "url"));
		case "getMobileInfo":
			JsonObject owner = String.valueOf(p.get("imsi")).isEmpty() ? null : d.find("members", "imsi", p.get("imsi"));
			return map("mobileno", s(owner, "msisdn"), "cityname", s(d.cityByNo(s(owner, "city")), "name"));
		case "statistics":
			String detail = String.valueOf(p.get("detail"));
			if ("100mnet".equals(p.get("type"))) {
				String mobile = detail.replaceAll(".*mobileno:([^,]*).*", "$1");
				if (mobile.isEmpty() || !mobile.matches("\\d+")) {
					return result("0001", "非电信用户不可领取");
				}
				if (d.statistics.contains("100mnet:" + mobile)) {
					return result("0002", "该号码已领取过流量");
				}
				d.statistics.add("100mnet:" + mobile);
				return ok("获取流量成功，100M流量将在24小时内到账");
			}
			d.statistics.add(p.get("type") + ":" + detail);
			return ok("已记录");
		case "feedback":
			if (String.valueOf(p.get("content")).trim().isEmpty() || p.get("content") == null) {
				return result("0001", "反馈内容不能为空");
			}
			d.feedbacks.add(p.get("userId") + ":" + p.get("type") + ":" + p.get("content"));
			return ok("保存反馈意见成功");
		// ---- 账户 ----
		case "login":
			m = d.member(p.get("mobile"));
			if (m == null || s(m, "password").isEmpty() || !s(m, "password").equals(p.get("password"))) {
				return result("0001", "手机号码或密码错误");
			}
			r = ok("登录成功");
			r.put("person", person(m));
			r.put("amount", s(m, "amount"));
			return r;
		case "modifyPassword":
			if (m == null || !s(m, "password").equals(p.get("oldPassword"))) {
				return result("0001", "原密码错误");
			}
			if (String.valueOf(p.get("newPassword")).isEmpty() || p.get("newPassword") == null) {
				return result("0002", "新密码不能为空");
			}
			m.addProperty("password", p.get("newPassword"));
			return ok("密码修改成功");
		case "modifyUserInfo":
			if (m == null) {
				return result("0001", "用户不存在");
			}
			for (String[] k : new String[][] { { "gender", "gender" }, { "birthday", "birthday" }, { "city", "cityNo" },
					{ "address", "address" }, { "email", "email" } }) {
				if (p.get(k[1]) != null) {
					m.addProperty(k[0], p.get(k[1]));
				}
			}
			r = ok("修改成功");
			r.put("userinfo", person(m));
			return r;
		case "sendVerify":
			if (!String.valueOf(p.get("mobile")).matches("1\\d{10}")) {
				return result("0001", "手机号码格式不正确");
			}
			d.sms(p.get("mobile"));
			String verifyid = "V" + (++d.seq);
			d.verifyIds.put(verifyid, p.get("mobile"));
			r = ok("验证码已发送，请查收短信");
			r.put("verifyid", verifyid);
			return r;
		case "resetPassword":
			String mobile = String.valueOf(p.get("mobile"));
			m = d.find("members", "msisdn", mobile);
			if (!mobile.equals(d.verifyIds.get(p.get("verifyid"))) || !d.checkCode(mobile, p.get("code"))) {
				return result("0001", "验证码错误");
			}
			if (m == null) {
				return result("0002", "该手机号码未注册");
			}
			String password = p.get("password") == null || p.get("password").isEmpty() ? p.get("code") : p.get("password");
			m.addProperty("password", password);
			return ok(password.equals(p.get("code")) ? "密码已重置为验证码，请登录后修改密码" : "密码重置成功");
		case "getPointInfo":
			if (m == null) {
				return result("0001", "用户不存在");
			}
			r = new java.util.LinkedHashMap<String, Object>();
			r.put("IntegralTotal", s(m, "points"));
			for (Map.Entry<String, JsonElement> e : m.getAsJsonObject("pointInfo").entrySet()) {
				r.put(e.getKey(), Data.rel(e.getValue().getAsString()));
			}
			return r;
		case "getUserAmount":
			return map("amount", s(m, "amount"));
		case "getOrderList":
			for (Data.Order o : m == null ? new ArrayList<Data.Order>() : d.orders(m)) {
				String succsign = succsign(o);
				if (String.valueOf(p.get("state")).isEmpty() || p.get("state") == null || succsign.equals(p.get("state"))) {
					l.add(map("orderno", o.sid, "orderdate", o.created, "appcode", s(o.plan.cinema, "extId"),
							"cinemaname", s(o.plan.cinema, "cinemaName"), "filmname", s(o.plan.film, "showName"),
							"hallname", s(o.plan.hall, "name"), "featuredate", o.plan.date, "featuretime", o.plan.time,
							"seatinfo", d.seatNames(o), "ticketsprice", money(o.money), "ticketsnum", String.valueOf(o.seats.size()),
							"tictype", "电子票", "usefullife", o.plan.date, "succsign", succsign, "proflag", "0", "validatecode", o.code));
				}
			}
			return page(l, p);
		case "resendOrder":
			Data.Order order = d.findOrder(p.get("orderno"));
			if (order == null || order.member != m || !"支付成功".equals(order.state)) {
				return result("0001", "订单未支付成功，不能重发短信");
			}
			return ok("订单短信已重新发送至" + order.mobile);
		// ---- 影片、影院、场次 ----
		case "getHotFilmInfo":
			for (JsonObject f : d.films("1", areaNo)) {
				l.add(film(f, base));
			}
			return l;
		case "getFilmList":
			for (JsonObject f : d.list("films")) {
				if (("1".equals(p.get("type")) || "3".equals(p.get("type"))) && d.films("1", areaNo).contains(f)
						|| ("2".equals(p.get("type")) || "3".equals(p.get("type"))) && s(f, "status").equals("2")) {
					l.add(film(f, base));
				}
			}
			return l;
		case "getFilmInfo":
			JsonObject f = d.find("films", "extId", p.get("filmno"));
			if (f == null) {
				return result("0001", "影片不存在");
			}
			r = film(f, base);
			r.put("filmsis", s(f, "description"));
			r.put("trailer", s(f, "preview").isEmpty() ? "" : base + s(f, "preview"));
			return r;
		case "getCinemaList":
			for (JsonObject c : d.cinemas(areaNo)) {
				l.add(cinema(c, base));
			}
			return l;
		case "getFilmCinemaList":
			Set<JsonObject> cinemas = new LinkedHashSet<JsonObject>();
			for (Data.Plan plan : d.select(null, areaNo, p.get("filmno"), p.get("date"), null)) {
				cinemas.add(plan.cinema);
			}
			for (JsonObject c : cinemas) {
				l.add(cinema(c, base));
			}
			return l;
		case "getCinemaInfo":
			JsonObject c = d.find("cinemas", "extId", p.get("cinemno"));
			if (c == null) {
				return result("0001", "影院不存在");
			}
			r = cinema(c, base);
			r.put("information", s(c, "description"));
			r.put("route", s(c, "busLine"));
			r.put("introduce", s(c, "description"));
			r.put("postion", s(c, "latitude") + "," + s(c, "longitude"));
			return r;
		case "getCinemaFilmList":
			Set<JsonObject> films = new LinkedHashSet<JsonObject>();
			for (Data.Plan plan : d.select(p.get("cinemno"), null, null, p.get("date"), null)) {
				films.add(plan.film);
			}
			for (JsonObject film : films) {
				l.add(film(film, base));
			}
			return l;
		case "getFilmFeatureList":
			for (Data.Plan plan : d.select(p.get("cinemno"), null, p.get("filmno"), p.get("date"), null)) {
				l.add(map("featuretime", plan.time, "filmno", s(plan.film, "extId"), "hallname", s(plan.hall, "name"),
						"appcode", s(plan.cinema, "extId"), "standpric", money(plan.price), "hallno", s(plan.hall, "no"),
						"featureappno", plan.id, "filmname1", s(plan.film, "showNameEn"), "filmname", s(plan.film, "showName"),
						"apppric", money(plan.price), "totaltime", s(plan.film, "duration").replaceAll("\\D", ""),
						"placeno", s(plan.cinema, "extId"), "featuredate", plan.date, "featureno", plan.id, "setclose", "0"));
			}
			return l;
		case "getSeatInfo":
			Data.Plan plan = d.plans().get(p.get("featureappno"));
			if (plan == null) {
				return result("0001", "场次不存在");
			}
			List<Data.Seat> seats = d.seats(plan);
			for (Data.Seat seat : seats) {
				l.add(map("graphrow", seat.row, "graphcol", seat.col, "seatno", seat.id, "seatrow", String.valueOf(seat.seatRow),
						"seatcol", String.valueOf(seat.seatCol), "seatstate", d.seatState(plan, seat) == null ? 0 : 1, "seatpieceno", "1"));
			}
			return map("maxrow", seats.get(seats.size() - 1).row, "maxcol", d.maxCol(plan), "plansitestate", l);
		// ---- 评论 ----
		case "getCinemaCommentList":
		case "postCinemaComment":
		case "getFilmCommentList":
		case "postFilmComment":
			boolean film = method.contains("Film");
			String key = film ? "film" : "cinema", id = film ? p.get("filmno") : p.get("cinemno");
			if (method.startsWith("post")) {
				if (m == null || String.valueOf(p.get("content")).trim().isEmpty() || p.get("content") == null) {
					return new ArrayList<Object>();
				}
				boolean anonymous = "1".equals(p.get("anonymous"));
				d.addComment(film ? d.reviews : d.cinemaComments, key, id, anonymous ? "" : s(m, "logName"),
						anonymous ? "匿名用户" : (s(m, "userName").isEmpty() ? s(m, "logName") : s(m, "userName")), p.get("content"),
						film ? String.valueOf(p.get("level")) : "");
				p.put("page", "1");
			}
			int size = pageSize(p), from = ((int) Math.max(1, Data.num(p.get("page"))) - 1) * size;
			for (JsonObject comment : Data.page(film ? d.reviews : d.cinemaComments, key, id, from, from + size)) {
				l.add(map("id", s(comment, "id"), "userid", s(comment, "user"), "username", s(comment, "userName"),
						"content", s(comment, "content"), "addtime", s(comment, "time"),
						"anonymous", s(comment, "user").isEmpty() ? "1" : "0"));
			}
			return l;
		// ---- 活动 ----
		case "getActionList":
			for (JsonObject e : d.list("events")) {
				if (s(e, "areaNo").equals(areaNo)) {
					List<Data.Plan> plans = d.select(null, null, null, null, s(e, "eventCode"));
					plans.removeIf(Data.Plan::begun);
					Data.Plan first = plans.isEmpty() ? null : plans.get(0);
					JsonObject cinema = d.find("cinemas", "extId", e.getAsJsonArray("cinemas").get(0).getAsString());
					JsonObject filmOf = d.find("films", "extId", e.getAsJsonArray("films").get(0).getAsString());
					l.add(map("activityid", s(e, "eventCode"), "title", s(e, "title"), "photo", base + s(e, "eventImg"),
							"cityno", p.get("cityCode"), "cinemano", s(cinema, "extId"), "cinemaname", s(cinema, "cinemaName"),
							"filmno", s(filmOf, "extId"), "filmname", s(filmOf, "showName"), "featuredate", first == null ? "" : first.date,
							"content", s(e, "introduction"), "spikedate", d.eventEnd(e), "spiketype", s(e, "spiketype"),
							"price", s(e, "eventPrice"), "state", plans.isEmpty() ? "2" : "0", "integral", s(e, "integral"),
							"limit", s(e, "individualVotes")));
				}
			}
			return page(l, p);
		case "getActionInfo":
			JsonObject e = d.find("events", "eventCode", p.get("activityid"));
			List<Data.Plan> plans = e == null ? new ArrayList<Data.Plan>() : d.select(null, null, null, null, s(e, "eventCode"));
			plans.removeIf(Data.Plan::begun);
			if (plans.isEmpty()) {
				return result("0001", "活动不存在或已结束");
			}
			return map("featureappno", plans.get(0).id, "price", s(e, "eventPrice"), "filmno", s(plans.get(0).film, "extId"));
		// ---- 购票 ----
		case "getOrderSerialNum":
			if (m == null) {
				return result("0001", "用户不存在");
			}
			r = ok("成功");
			r.put("serialnum", d.next("SN"));
			return r;
		case "seatPay":
			return seatPay(p, m);
		case "getOrderState":
			Data.Order o = d.findOrder(p.get("serialNum"));
			if (o == null || o.member != m) {
				return result("0003", "订单不存在");
			}
			return "支付成功".equals(o.state) ? ok("支付成功") : "待支付".equals(o.state) ? result("0001", "等待支付") : result("0002", "支付失败");
		default:
			return result("9999", "不支持的方法：" + method);
		}
	}

	static int pageSize(Map<String, String> p) {
		int size = (int) Data.num(p.get("pageSize"));
		return size > 0 ? size : 10;
	}

	static List<Object> page(List<Object> l, Map<String, String> p) {
		int size = pageSize(p), from = ((int) Math.max(1, Data.num(p.get("page"))) - 1) * size;
		return l.subList(Math.min(from, l.size()), Math.min(from + size, l.size()));
	}

	static String succsign(Data.Order o) {
		return "支付成功".equals(o.state) ? "0" : "待支付".equals(o.state) ? "2" : "3";
	}

	/** 用户资料：性别和城市给名称（客户端按名称选中），修改时客户端发回编号 */
	Map<String, Object> person(JsonObject m) {
		return map("id", s(m, "id"), "userid", s(m, "logName"), "mobileno", s(m, "msisdn"), "address", s(m, "address"),
				"email", s(m, "email"), "gender", "1".equals(s(m, "gender")) ? "女" : "男", "city", s(d.cityByNo(s(m, "city")), "name"),
				"birthday", s(m, "birthday"));
	}

	static Map<String, Object> film(JsonObject f, String base) {
		return map("filmno", s(f, "extId"), "filmname", s(f, "showName"), "filmename", s(f, "showNameEn"), "genreno", s(f, "type"),
				"showtime", Data.rel(s(f, "openDay")), "filmtime", s(f, "duration").replaceAll("\\D", ""), "direct", s(f, "director"),
				"player", s(f, "leadingRole"), "parea", s(f, "country"), "level", s(f, "level"), "filmphoto", base + s(f, "poster"));
	}

	Map<String, Object> cinema(JsonObject c, String base) {
		return map("cinemno", s(c, "extId"), "cinemname", s(c, "cinemaName"), "city", s(d.cityByArea(s(c, "areaNo")), "name"),
				"address", s(c, "address"), "period", s(c, "period"), "photo", base + s(c, "posDesc"), "tel", s(c, "tel"));
	}

	/**
	 * 下单并支付：余额（"10"）和积分（"4"，每元100积分）由本服务记账；话费（"1"）和百事卡（"7"）
	 * 交给外部支付的计费替身，未设为已支付时订单保持待支付。
	 */
	Object seatPay(Map<String, String> p, JsonObject m) {
		Data.Plan plan = d.plans().get(p.get("featureappno"));
		if (m == null || plan == null) {
			return result("0001", m == null ? "用户不存在" : "场次不存在");
		}
		JsonArray seatsJson;
		try {
			seatsJson = JsonParser.parseString(String.valueOf(p.get("seats"))).getAsJsonArray();
		} catch (Exception e) {
			return result("0002", "座位信息错误");
		}
		List<String> ids = new ArrayList<String>();
		for (JsonElement seat : seatsJson) {
			ids.add(s(seat.getAsJsonObject(), "SeatNo"));
		}
		if (ids.contains("-1") && plan.begun()) {
			return result("0002", "该场次已开场");
		}
		String[] error = { null };
		List<Data.Seat> seats = ids.contains("-1") ? d.autoPick(plan, ids.size()) : d.pick(plan, ids, error);
		if (seats == null || seats.size() != ids.size() || seats.size() > 4) {
			return result("0002", error[0] != null ? error[0] : "可选座位不足");
		}
		// 活动价只给活动购票（座位 "-1"），超出会员剩余的活动票数就不卖
		int eventTickets = ids.contains("-1") ? seats.size() : 0;
		if (eventTickets > (plan.event == null ? 0 : d.eventAllowed(plan.event, m))) {
			return result("0008", "活动票数不足");
		}
		Data.Order o = d.order(m, plan, seats, eventTickets, 0);
		o.serial = String.valueOf(p.get("serialNum"));
		String type = String.valueOf(p.get("payType"));
		if ("10".equals(type)) {
			if (Data.num(s(m, "amount")) < o.money - 0.001) {
				d.failed(o);
				return result("0003", "余额不足");
			}
			m.addProperty("amount", money(Data.num(s(m, "amount")) - o.money));
		} else if ("4".equals(type)) {
			JsonObject payer = d.member(p.get("cardNo"));
			int points = (int) Math.ceil(o.money) * 100;
			if (payer == null || s(payer, "password").isEmpty() || !s(payer, "password").equals(p.get("password"))) {
				d.failed(o);
				return result("0004", "积分账号或密码错误");
			}
			if (payer.get("points").getAsInt() < points) {
				d.failed(o);
				return result("0005", "积分不足，需要" + points + "积分");
			}
			payer.addProperty("points", payer.get("points").getAsInt() - points);
		} else if ("1".equals(type) || "7".equals(type)) {
			String verifyid = p.get("verifyid");
			// 号码就是本机号码时客户端不带验证码，verifyid 为空（或 "null"）
			if ("1".equals(type) && verifyid != null && !verifyid.isEmpty() && !"null".equals(verifyid)
					&& (!String.valueOf(p.get("cardNo")).equals(d.verifyIds.get(verifyid)) || !d.checkCode(p.get("cardNo"), p.get("verifycode")))) {
				d.failed(o);
				return result("0006", "验证码错误");
			}
			if (!d.outsidePaid) {
				return ok("支付请求已提交，等待支付结果");
			}
		} else {
			d.failed(o);
			return result("0007", "不支持的支付类型");
		}
		d.paid(o);
		return ok("支付成功");
	}
}
