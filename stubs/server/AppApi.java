// Stand-in replacement of the app's backend (the real one can't be had); see server.Server.
package server;

import static server.Data.map;
import static server.Data.money;
import static server.Data.s;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 应用后台的替代实现（stand-in replacement of the app's backend）：新版客户端的接口（POST /app）。
 * 表单参数 actionName、userName、各接口参数和 sign；应答 {msg, data}，msg 为“成功”表示成功，
 * data 的键即客户端 bean 的字段名。
 */
class AppApi {
	static final String KEY = "jalrovel-sign-key";
	final Data d;

	AppApi(Data d) {
		this.d = d;
	}

	/** sign = MD5((actionName + 其余参数值按参数名排序 + KEY).toLowerCase()) */
	static boolean signed(Map<String, String> p) {
		StringBuilder sb = new StringBuilder(p.containsKey("actionName") ? p.get("actionName") : "");
		for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet()) {
			if (!e.getKey().equals("actionName") && !e.getKey().equals("sign")) {
				sb.append(e.getValue());
			}
		}
		sb.append(KEY);
		return Server.md5(sb.toString().toLowerCase()).equalsIgnoreCase(String.valueOf(p.get("sign")));
	}

	static Map<String, Object> reply(String msg, Object data) {
		return map("msg", msg, "data", data);
	}

	static Map<String, Object> ok(Object data) {
		return reply("成功", data);
	}

	Object handle(Map<String, String> p, String base) {
		String action = String.valueOf(p.get("actionName"));
		if (!signed(p)) {
			return reply("签名错误", null);
		}
		JsonObject m;
		Data.Order o;
		List<Object> l = new ArrayList<Object>();
		switch (action) {
		case "getAreaInfo.htm":
			for (JsonObject c : d.list("cities")) {
				l.add(map("areaNo", s(c, "areaNo"), "name", s(c, "name"), "hot", s(c, "hot")));
			}
			return ok(l);
		case "getAppAdvertise.htm":
			for (JsonObject a : d.list("adverts")) {
				if (s(a, "type").equals(p.get("type")) && (s(a, "areaNo").isEmpty() || s(a, "areaNo").equals(p.get("areaNo")))) {
					l.add(map("adverImg", s(a, "adverImg"), "advertiseURL", base + s(a, "advertiseURL")));
				}
			}
			return reply(l.isEmpty() ? "暂无广告" : "成功", l);
		case "getAndroid.htm":
			JsonObject v = d.root.getAsJsonObject("version");
			return ok(map("versionCode", s(v, "versionCode"), "isupdate", s(v, "isupdate"), "url", base + s(v, "url"), "name", s(v, "name")));
		case "getMobilePush.htm":
			o = d.findOrder(p.get("sid"));
			if (o == null) {
				return reply("订单不存在", null);
			}
			o.registID = p.get("registID");
			return ok(null);
		// ---- 会员 ----
		case "getCustomerInfo.htm":
			m = d.member(p.get("logName"));
			if (m == null) {
				return reply("用户不存在", map("msg", "用户不存在"));
			}
			if (p.containsKey("logPass") && (s(m, "password").isEmpty() || !s(m, "password").equals(p.get("logPass")))) {
				return reply("密码错误", map("msg", "用户名或密码错误"));
			}
			return ok(user(m, "登录成功"));
		case "getPhoneValidateCode.htm":
			if (!String.valueOf(p.get("phoneNum")).matches("1[3587]\\d{9}")) {
				return reply("手机号码格式不正确", null);
			}
			d.sms(p.get("phoneNum"));
			return ok(null);
		case "validatePhone.htm":
			if (!d.checkCode(p.get("phoneNum"), p.get("validateCode"))) {
				return reply("验证码错误", map("msg", "验证码错误"));
			}
			m = d.find("members", "msisdn", p.get("phoneNum"));
			return ok(user(m != null ? m : d.newMember(p.get("phoneNum"), p.get("areaNo")), "登录成功"));
		case "openVip.htm":
			return openVip(p);
		// ---- 影片、影院、场次 ----
		case "showList.htm":
		case "showIMList.htm":
			for (JsonObject f : action.equals("showList.htm") ? d.films("1", p.get("areaNo")) : d.films("2", null)) {
				l.add(film(f, base));
			}
			return ok(l);
		case "getEventMovieByEvent.htm":
			m = d.find("events", "eventCode", p.get("eventCode"));
			if (m == null) {
				return reply("活动不存在", l);
			}
			for (JsonElement f : m.getAsJsonArray("films")) {
				l.add(film(d.find("films", "extId", f.getAsString()), base));
			}
			return ok(l);
		case "getMovieListByCinema.htm":
			Set<JsonObject> films = new LinkedHashSet<JsonObject>();
			for (Data.Plan plan : d.select(p.get("extId"), null, null, null, null)) {
				films.add(plan.film);
			}
			for (JsonObject f : films) {
				l.add(film(f, base));
			}
			return ok(l);
		case "getFeatureDateByMov.htm":
			return dates(d.select(null, p.get("areaNo"), p.get("movieId"), null, null));
		case "getFeatureDateByEventMov.htm":
			return dates(d.select(null, null, p.get("movieId"), null, p.get("eventCode")));
		case "getFeatureDateByMovAndCinema.htm":
			return dates(d.select(p.get("cinemaId"), null, p.get("movieId"), null, p.get("eventCode")));
		case "cinemaList.htm":
			return cinemas(d.cinemas(p.get("areaNo")), null, base);
		case "getCinemaListByMovie.htm":
			return cinemas(d.cinemas(p.get("areaNo")), d.select(null, p.get("areaNo"), p.get("extId"), p.get("showTime"), null), base);
		case "getEventCinemaByMovie.htm":
			return cinemas(d.cinemas(null), d.select(null, null, p.get("movieId"), p.get("featureDate"), p.get("eventCode")), base);
		case "getOftenToCinema.htm":
			return often(p, base);
		case "getCPListByCinemaAndMov.htm":
		case "getEventCPByMovAndCinema.htm":
			for (Data.Plan plan : d.select(p.get("cinemaId"), null, p.get("movieId"), p.get("featureDate"),
					action.startsWith("getEvent") ? String.valueOf(p.get("eventCode")) : null)) {
				l.add(ihci(plan));
			}
			return ok(l);
		case "getCinemaByPlanID.htm":
			Data.Plan plan = d.plans().get(p.get("cinemaPlanId"));
			return plan == null ? reply("场次不存在", null) : ok(ihci(plan));
		case "seatList.htm":
			plan = d.plans().get(p.get("scheduleExtId"));
			if (plan == null || !s(plan.cinema, "extId").equals(p.get("cinemaExtId"))) {
				return reply("场次不存在", l);
			}
			for (Data.Seat seat : d.seats(plan)) {
				l.add(map("extId", seat.id, "name", seat.name, "rowName", seat.rowName, "row", seat.row, "column", seat.col,
						"flag", seat.flag, "status", d.seatState(plan, seat) == null ? 1 : 0));
			}
			return ok(l);
		// ---- 活动 ----
		case "getEventInfo.htm":
			for (JsonObject e : d.list("events")) {
				if (s(e, "areaNo").equals(p.get("areaNo"))) {
					l.add(event(e));
				}
			}
			return ok(l);
		case "getCustomerEventInfo.htm":
			JsonObject e = d.find("events", "eventCode", p.get("eventCode"));
			m = d.member(p.get("logName"));
			if (e == null || m == null) {
				return reply(e == null ? "活动不存在" : "用户不存在", null);
			}
			String code = s(e, "eventCode");
			return ok(map("currentVotes", String.valueOf(e.get("votes").getAsInt() - d.eventUsed(code, null)),
					"individualVotes", s(e, "individualVotes"), "eventPrice", s(e, "eventPrice"), "eventPrivileges", "1",
					"logName", s(m, "logName"), "eventTicketCountUsed", String.valueOf(d.eventUsed(code, m))));
		// ---- 订单与支付 ----
		case "applyTicket.htm":
			return applyTicket(p);
		case "getOrder.htm":
			o = d.findOrder(p.get("sid"));
			return o == null ? reply("订单不存在", map("result", "订单不存在")) : ok(map("result", o.state));
		case "getEtagCount.htm":
			o = d.findOrder(p.get("orderNo"));
			if (o == null) {
				return reply("订单不存在", map("count", 0, "msg", "订单不存在"));
			}
			return ok(map("count", o.seats.size(), "msg", "请输入" + o.seats.size() + "张通券"));
		case "getEtagsByCustomer.htm":
		case "getPreSellTicketByCustomer.htm":
			m = d.find("members", "msisdn", p.get("msisdn"));
			if (m != null) {
				for (JsonElement ve : m.getAsJsonArray("vouchers")) {
					JsonObject vo = ve.getAsJsonObject();
					l.add(map("etagCode", s(vo, "etagCode"), "endTime", Data.rel(s(vo, "endTime")), "status", s(vo, "status"),
							"etagPrice", s(vo, "etagPrice"), "textContent", s(vo, "textContent")));
				}
			}
			return ok(l);
		case "queryEtagUsable.htm":
			o = d.findOrder(p.get("orderNo"));
			JsonObject vo = d.voucher(o == null ? null : o.member, p.get("etagNo"));
			String error = o == null ? "订单不存在" : d.voucherError(vo);
			return ok(map("result", String.valueOf(error == null), "type", s(vo, "textContent"),
					"message", error == null ? "可用" : "通券" + p.get("etagNo") + error));
		case "etagPay.htm":
			return etagPay(p);
		case "getCustomerOrder.htm":
			m = d.member(p.get("logName"));
			if (m != null) {
				for (Data.Order order : d.orders(m)) {
					if (String.valueOf(p.get("status")).isEmpty() || order.state.equals(p.get("status"))) {
						l.add(order(order));
					}
				}
			}
			return ok(l);
		case "reSentTicketPass.htm":
			o = d.findOrder(p.get("sid"));
			if (o == null || !"支付成功".equals(o.state)) {
				return ok(map("result", "false", "msg", "订单未支付成功，不能发送取票短信"));
			}
			return ok(map("result", "true", "msg", "取票短信已发送至" + o.mobile));
		// ---- 影评 ----
		case "getFilmReview.htm":
			for (JsonObject c : Data.page(d.reviews, "film", p.get("movieId"), 0, Integer.MAX_VALUE)) {
				if (s(c, "time").compareTo(String.valueOf(p.get("searchTime"))) <= 0) {
					l.add(map("reviewUser", s(c, "userName"), "reviewTime", s(c, "time"), "content", s(c, "content")));
				}
			}
			int from = (int) Data.num(p.get("startIndex")) - 1, to = (int) Data.num(p.get("endIndex"));
			return ok(l.subList(Math.min(Math.max(from, 0), l.size()), Math.min(Math.max(to, from < 0 ? 0 : from), l.size())));
		case "addFilmReview.htm":
			String content = String.valueOf(p.get("content")).trim();
			if (content.isEmpty() || p.get("content") == null || d.find("films", "extId", p.get("movieId")) == null) {
				return reply("评论失败", map("result", "false"));
			}
			String reviewer = String.valueOf(p.get("reviewUser"));
			d.addComment(d.reviews, "film", p.get("movieId"), "", reviewer.isEmpty() || p.get("reviewUser") == null ? "匿名用户" : reviewer,
					content, String.valueOf(p.get("score")));
			return ok(map("result", "true"));
		default:
			return reply("不支持的接口：" + action, null);
		}
	}

	Map<String, Object> user(JsonObject m, String msg) {
		String level = s(m, "busLevel");
		return map("busLevel", level, "msisdn", s(m, "msisdn"), "fee", money(Data.fee(m)), "logName", s(m, "logName"),
				"userName", s(m, "userName"), "userTypeName", Data.typeName(level), "expireDate", Data.rel(s(m, "expireDate")),
				"effectiveDate", Data.rel(s(m, "effectiveDate")), "msg", msg);
	}

	static Object film(JsonObject f, String base) {
		JsonObject c = f.deepCopy();
		c.remove("status");
		c.remove("level");
		c.addProperty("openDay", Data.rel(s(f, "openDay")));
		if (!s(f, "preview").isEmpty()) {
			// 预告片直接交给 MediaPlayer，所以是完整地址
			c.addProperty("preview", base + s(f, "preview"));
		}
		return c;
	}

	Object dates(List<Data.Plan> plans) {
		Set<String> days = new LinkedHashSet<String>();
		for (Data.Plan plan : plans) {
			days.add(plan.date);
		}
		List<Object> l = new ArrayList<Object>();
		for (String day : days) {
			l.add(map("featureDate", day, "featureDateName", Data.dayName(day)));
		}
		return ok(l);
	}

	/** 影院列表；plans 不为 null 时只要其中有场次的影院 */
	Object cinemas(List<JsonObject> cinemas, List<Data.Plan> plans, String base) {
		List<Object> l = new ArrayList<Object>();
		for (JsonObject c : cinemas) {
			boolean showing = plans == null;
			for (int i = 0; plans != null && i < plans.size(); i++) {
				showing |= plans.get(i).cinema == c;
			}
			if (showing) {
				l.add(map("extId", s(c, "extId"), "cinemaName", s(c, "cinemaName"), "address", s(c, "address"),
						"description", s(c, "description"), "busLine", s(c, "busLine"), "posDesc", s(c, "posDesc"),
						"longitude", s(c, "longitude"), "latitude", s(c, "latitude")));
			}
		}
		return ok(l);
	}

	/** 常去影院：会员资料里的，加上买过票的；给了影片（和日期）时只要有这部片场次的 */
	Object often(Map<String, String> p, String base) {
		JsonObject m = d.member(p.get("logName"));
		if (m == null) {
			return reply("用户不存在", new ArrayList<Object>());
		}
		Set<JsonObject> often = new LinkedHashSet<JsonObject>();
		for (JsonElement id : m.getAsJsonArray("often")) {
			often.add(d.find("cinemas", "extId", id.getAsString()));
		}
		for (Data.Order o : d.orders(m)) {
			if ("支付成功".equals(o.state)) {
				often.add(o.plan.cinema);
			}
		}
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject c : often) {
			if (p.get("areaNo") == null || s(c, "areaNo").equals(p.get("areaNo"))) {
				l.add(c);
			}
		}
		String film = p.get("movieId"), date = p.get("showTime");
		return cinemas(l, film == null ? null : d.select(null, null, film, date == null || date.isEmpty() ? null : date, null), base);
	}

	Object ihci(Data.Plan p) {
		String aid = p.aid();
		int seats = d.seats(p).size();
		String promotion = aid.isEmpty() ? money(p.price) : s(p.event, "eventPrice");
		Calendar close = Calendar.getInstance();
		try {
			close.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(p.date + " " + p.time));
		} catch (Exception e) {
			// 日期来自场次推算，格式固定
		}
		close.add(Calendar.MINUTE, -15);
		return map("extId", p.id, "cinemaExtId", s(p.cinema, "extId"), "showExtId", s(p.film, "extId"),
				"showTime", p.date + " " + p.time + ":00", "showVersion", s(p.film, "showVersion"), "seatCount", String.valueOf(seats),
				"screenWidth", "", "screenHeight", "", "hallName", s(p.hall, "name"), "cinemaPrice", money(p.price - 5),
				"flag", aid.isEmpty() ? 0 : 1, "servicefee", "0", "closeTime", Data.format("yyyy-MM-dd HH:mm:ss", close),
				"aid", aid, "price", money(p.price), "promotionPrice", promotion, "formerPrice", money(p.price),
				"type", aid.isEmpty() ? "0" : "1");
	}

	Object event(JsonObject e) {
		StringBuilder cinemas = new StringBuilder(), films = new StringBuilder();
		for (JsonElement c : e.getAsJsonArray("cinemas")) {
			cinemas.append(cinemas.length() > 0 ? "," : "").append(s(d.find("cinemas", "extId", c.getAsString()), "cinemaName"));
		}
		for (JsonElement f : e.getAsJsonArray("films")) {
			films.append(films.length() > 0 ? "、" : "").append(s(d.find("films", "extId", f.getAsString()), "showName"));
		}
		return map("eventCode", s(e, "eventCode"), "endTime", d.eventEnd(e), "rangle", s(e, "rangle"),
				"cinemaPlanId", d.eventPlanId(e), "cinemaNames", cinemas.toString(), "filmName", films.toString(),
				"eventImg", s(e, "eventImg"), "introduction", s(e, "introduction"), "minPrice", s(e, "eventPrice"));
	}

	Object order(Data.Order o) {
		return map("eventCode", o.aid, "orderTime", o.created, "filmName", s(o.plan.film, "showName"),
				"cinemaName", s(o.plan.cinema, "cinemaName"), "featureDate", o.plan.date, "featureBeginTime", o.plan.time,
				"ticketCount", o.seats.size(), "eventTicketCount", o.eventTickets, "hallName", s(o.plan.hall, "name"),
				"showSeatInfo", d.seatNames(o), "settlePrice", money((o.plan.price - 5) * o.seats.size()), "phoneNum", o.mobile,
				"money", money(o.money), "orderState", o.state, "yxtOrderNo", o.sid, "sendMsg", o.sendMsg);
	}

	/** 锁座下单（带 aid 时按活动价买 eventTicketCount 张） */
	Object applyTicket(Map<String, String> p) {
		JsonObject m = d.member(p.get("logName"));
		Data.Plan plan = d.plans().get(p.get("scheduleExtId"));
		String[] error = { null };
		if (m == null) {
			error[0] = "用户不存在";
		} else if (plan == null || !s(plan.cinema, "extId").equals(p.get("cinemaExtId")) || !s(plan.film, "extId").equals(p.get("showExtId"))) {
			error[0] = "场次不存在";
		} else {
			// 再次下单放开会员先前未支付的订单及其座位（从支付方式返回后重新提交，客户端会再下一单）
			for (Data.Order earlier : d.orders(m)) {
				if ("待支付".equals(earlier.state)) {
					d.failed(earlier);
				}
			}
		}
		List<Data.Seat> seats = error[0] != null ? null
				: d.pick(plan, Arrays.asList(String.valueOf(p.get("seatExtIds")).split("@")), error);
		int eventTickets = 0;
		if (seats != null && p.get("aid") != null && !p.get("aid").isEmpty()) {
			eventTickets = (int) Data.num(p.get("eventTicketCount"));
			if (!p.get("aid").equals(plan.aid())) {
				error[0] = "该场次不参加此活动";
			} else if (eventTickets < 0 || eventTickets > Math.min(seats.size(), d.eventAllowed(plan.event, m))) {
				error[0] = "活动票数不足";
			}
		}
		if (error[0] != null) {
			return reply(error[0], map("msg", error[0]));
		}
		Data.Order o = d.order(m, plan, seats, eventTickets, Data.fee(m));
		if (p.get("mobile") != null && !p.get("mobile").isEmpty()) {
			o.mobile = p.get("mobile");
		}
		return ok(map("sid", o.sid, "payNo", o.payNo, "msg", "锁座成功，请尽快完成支付"));
	}

	/** 通券支付：每张票一张通券，面额合计须够订单金额 */
	Object etagPay(Map<String, String> p) {
		Data.Order o = d.findOrder(p.get("orderNo"));
		String error = null;
		List<String> codes = new ArrayList<String>();
		for (String c : String.valueOf(p.get("etagNos")).split("@")) {
			if (!c.trim().isEmpty() && p.get("etagNos") != null) {
				codes.add(c.trim());
			}
		}
		double total = 0;
		if (o == null) {
			error = "订单不存在";
		} else if (!"待支付".equals(o.state)) {
			error = "该订单已处理";
		} else if (codes.size() != o.seats.size() || new LinkedHashSet<String>(codes).size() != codes.size()) {
			error = "请输入" + o.seats.size() + "张不同的通券";
		} else {
			for (String c : codes) {
				JsonObject v = d.voucher(o.member, c);
				String why = d.voucherError(v);
				if (why != null && error == null) {
					error = "通券" + c + why;
				}
				total += Data.num(s(v, "etagPrice"));
			}
			if (error == null && total < o.money - 0.001) {
				error = "通券金额不足，订单金额" + money(o.money) + "元";
			}
		}
		if (error != null) {
			return reply(error, map("result", "false", "message", error));
		}
		StringBuilder used = new StringBuilder(), nos = new StringBuilder();
		for (String c : codes) {
			JsonObject v = d.voucher(o.member, c);
			v.addProperty("status", "4");
			used.append(used.length() > 0 ? "," : "").append(c);
			nos.append(nos.length() > 0 ? "," : "").append(c).append("~").append(s(v, "etagPrice"));
		}
		d.paid(o);
		return ok(map("useEtag", used.toString(), "unuserEtag", "", "notUserEtag", "", "etagNos", nos.toString(),
				"result", "true", "message", "支付成功"));
	}

	/** 开通包月（payvipType "5"）或包年（"48"）会员，经外部支付的计费替身 */
	Object openVip(Map<String, String> p) {
		JsonObject m = d.member(p.get("logName"));
		String type = String.valueOf(p.get("payvipType"));
		if (m == null || !(type.equals("5") || type.equals("48"))) {
			String error = m == null ? "用户不存在" : "不支持的会员类型";
			return reply(error, map("result", "false", "msg", error, "phoneNum", p.get("phoneNum"), "state", "0"));
		}
		if (!d.outsidePaid) {
			String error = "支付失败：未完成支付";
			return reply(error, map("result", "false", "msg", error, "phoneNum", p.get("phoneNum"), "state", "0"));
		}
		Calendar end = Calendar.getInstance();
		end.add(type.equals("5") ? Calendar.MONTH : Calendar.YEAR, 1);
		m.addProperty("busLevel", type.equals("5") ? "5" : "3");
		m.addProperty("effectiveDate", Data.day(0));
		m.addProperty("expireDate", Data.format("yyyy-MM-dd", end));
		return ok(map("result", "true", "msg", "开通成功", "phoneNum", p.get("phoneNum"), "cstorderNo", d.next("VIP"),
				"buslevel", s(m, "busLevel"), "expiredate", s(m, "expireDate"), "effectiveDate", s(m, "effectiveDate"), "state", "1"));
	}
}
