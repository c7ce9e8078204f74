/*
 * Stand-in for the app's back end, which can't be had here: one plain HTTP server
 * on loopback (the JDK's com.sun.net.httpserver) that answers what the app asks of
 * the quote/data server (App.url), the hour server (App.urlHost + ":6201", here a
 * path of this same server), the account server (App.www, App.api) and the version
 * file (App.ver). Every answer is computed from market.json beside this file and
 * from the request; accounts, bindings and my stocks are kept while it runs.
 * point() sets the app's server settings to it; the shipped defaults stay.
 */
package com.mirolin.stub;

import com.mirolin.android.App;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

	private static BackendServer instance;

	private final HttpServer server;
	private final Map<Integer, Security> securities = new LinkedHashMap<Integer, Security>();
	private final Map<String, JSONObject> accounts = new LinkedHashMap<String, JSONObject>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final String dataFile;
	private final long[] days;
	private int smsCount = 0;

	/** One bar: date (unix s), open, high, low, close, volume, amount, long/short status. */
	private static class Bar {
		long date;
		double open, high, low, close, volume, amount;
		int status;
	}

	private static class Security {
		int id;
		String code, name, plate;
		double prev;
		double[] closes;
		long volume;
		JSONArray signals, finance;
		List<Security> members = new ArrayList<Security>();
		List<Bar> bars = new ArrayList<Bar>();
	}

	/** Starts the server once (a Robolectric sandbox keeps it) and points the app at it. */
	public static synchronized BackendServer start() throws Exception {
		if (instance == null) {
			instance = new BackendServer("stubs/backend/market.json");
		}
		instance.point();
		return instance;
	}

	private BackendServer(String dataFile) throws Exception {
		this.dataFile = dataFile;
		JSONObject data = read();
		JSONArray list = data.getJSONArray("securities");
		int nDays = list.getJSONObject(0).getJSONArray("closes").length();
		days = tradingDays(nDays);
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			Security s = new Security();
			s.id = o.getInt("id");
			s.code = o.getString("code");
			s.name = o.getString("name");
			s.plate = o.optString("plate", null);
			s.volume = o.optLong("volume");
			s.signals = o.optJSONArray("signals");
			s.finance = o.optJSONArray("finance");
			if (o.has("closes")) {
				s.prev = o.getDouble("prev");
				JSONArray closes = o.getJSONArray("closes");
				s.closes = new double[closes.length()];
				for (int d = 0; d < s.closes.length; d++) {
					s.closes[d] = closes.getDouble(d);
				}
			}
			securities.put(s.id, s);
		}
		for (Security s : securities.values()) {
			if (s.plate != null) {
				plateOf(s).members.add(s);
			}
		}
		for (Security s : securities.values()) {
			if (s.closes == null) {
				plateBars(s);
			} else {
				dayBars(s);
			}
		}
		reset();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	private JSONObject read() throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
	}

	/** Accounts, bindings, passwords and my stocks as the data file has them. */
	public synchronized void reset() throws IOException, JSONException {
		JSONArray users = read().getJSONArray("accounts");
		accounts.clear();
		for (int i = 0; i < users.length(); i++) {
			accounts.put(users.getJSONObject(i).getString("username"), users.getJSONObject(i));
		}
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Sets the app's server settings to this server; App.urlHost + ":6201" becomes a path here. */
	public void point() {
		App.www = base() + "/www/";
		App.api = base() + "/api/";
		App.url = base() + "/getdata=";
		App.urlHost = base() + "/hour";
		App.ver = base() + "/version-android.html";
	}

	/** A test's own call: the user's subscription runs for 30 more days, or has run out. */
	public synchronized void setPaid(String username, boolean paid) throws JSONException {
		accounts.get(username).put("paid", paid);
	}

	/** The last SMS code "sent" to a cell. */
	public synchronized String smsCode(String cell) {
		return smsCodes.get(cell);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		byte[] body;
		String type = "application/json; charset=utf-8";
		try {
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.startsWith("/getdata=")) {
				body = data(URLDecoder.decode(path.substring(9), "UTF-8").split("&&", -1)).toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/hour:6201/data&")) {
				body = hour(path.substring(16).split("&", -1)).toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith("/mirolin.apk")) {
				// The download is 64 KiB of zero bytes, which is not a valid ZIP archive, so no
				// installer accepts it as an app, unlike a real release file.
				body = new byte[64 * 1024];
				type = "application/vnd.android.package-archive";
			} else {
				String page = path.substring(path.lastIndexOf('/') + 1);
				body = account(page, q).toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	// ---- account server, my stocks, search, version ----

	private JSONObject account(String page, Map<String, String> q) throws JSONException {
		JSONObject r = new JSONObject();
		String username = q.containsKey("username") ? q.get("username") : "";
		JSONObject user = accounts.get(username);
		String ac = q.containsKey("ac") ? q.get("ac") : "";
		long now = System.currentTimeMillis() / 1000;
		if (page.equals("version-android.html")) {
			return r.put("version", "2").put("url", base() + "/mirolin.apk");
		} else if (page.equals("search.html")) {
			return r.put("result", search(q.get("keyword")));
		} else if (page.equals("login.html")) {
			String device = String.valueOf(q.get("device"));
			if (user == null) {
				return r.put("wrong_username", 1);
			} else if (!user.getString("password").equals(q.get("password"))) {
				return r.put("wrong_password", 1);
			} else if (user.optBoolean("locked")) {
				return r.put("locked_username", 1);
			} else if (user.optBoolean("forbid")) {
				return r.put("forbid_user", 1);
			} else if (!user.optString("device", device).equals(device)) {
				return r.put("wrong_device", 1);
			}
			user.put("device", device);
			return r.put("username", username).put("cellsure", user.getString("cell").isEmpty() ? 0 : 1)
					.put("timenow", now).put("duetime_mobile", user.optBoolean("paid") ? now + 30 * 86400 : now - 86400)
					.put("duetime_manager", 0).put("pclogged", user.getInt("pclogged"));
		} else if (page.equals("logout.html")) {
			if (user != null) {
				user.remove("device");
			}
			return r.put("result", 1);
		} else if (page.equals("istock.html")) {
			if (user == null) {
				return r.put("wrong_username", 1);
			}
			JSONArray ids = user.getJSONArray("istock");
			int at = -1;
			for (int i = 0; i < ids.length(); i++) {
				if (String.valueOf(ids.get(i)).equals(q.get("stockid"))) {
					at = i;
				}
			}
			if (ac.equals("create") && at < 0) {
				ids.put(Integer.valueOf(q.get("stockid")));
			} else if (ac.equals("delete") && at >= 0) {
				ids.remove(at);
			} else if (ac.equals("select") && q.containsKey("stockid")) {
				return r.put("rows", at < 0 ? 0 : 1);
			} else if (ac.equals("select")) {
				JSONArray result = new JSONArray();
				for (int i = 0; i < ids.length(); i++) {
					result.put(new JSONObject().put("stockid", String.valueOf(ids.get(i))));
				}
				return r.put("result", result);
			}
			return r.put("result", 1);
		} else if (page.equals("cell.html")) {
			String cell = q.containsKey("cell") ? q.get("cell") : "";
			if (user == null) {
				return r.put("wrong_username", 1);
			} else if (ac.equals("send")) {
				if (!cell.matches("1\\d{10}")) {
					return r.put("wrong_cell", 1);
				}
				for (JSONObject other : accounts.values()) {
					if (other != user && other.getString("cell").equals(cell)) {
						return r.put("existed_cell", 1);
					}
				}
				sendCode(cell);
				return r.put("result", 1);
			} else if (cell.isEmpty() || !q.get("code").equals(smsCodes.get(cell))) {
				return r.put("wrong_code", 1);
			}
			user.put("cell", cell);
			return r.put("result", 1);
		} else if (ac.equals("getpassword")) {
			String cell = q.containsKey("cell") ? q.get("cell") : "";
			if (!q.containsKey("code")) {
				if (!username.matches("\\w{2,20}")) {
					return r.put("wrong_username", 1);
				} else if (!cell.matches("1\\d{10}")) {
					return r.put("wrong_cell", 1);
				} else if (user == null) {
					return r.put("no_username", 1);
				} else if (!user.getString("cell").equals(cell)) {
					return r.put("no_cell", 1);
				}
				sendCode(cell);
				return r.put("result", 1);
			} else if (q.get("password").length() < 6) {
				return r.put("wrong_password", 1);
			} else if (user == null) {
				return r.put("no_username", 1);
			} else if (!q.get("code").equals(smsCodes.get(user.getString("cell")))) {
				return r.put("no_code", 1);
			}
			user.put("password", q.get("password"));
			return r.put("result", 1);
		} else if (ac.equals("password")) {
			if (user == null || !user.getString("password").equals(q.get("password"))) {
				return r.put("wrong_password", 1);
			} else if (q.get("newpassword").length() < 6) {
				return r.put("wrong_newpassword", 1);
			}
			user.put("password", q.get("newpassword"));
			return r.put("result", 1);
		}
		return r.put("error", page);
	}

	private void sendCode(String cell) {
		smsCount++;
		String code = String.format("%06d", (cell.hashCode() & 0xffff) * 7 + smsCount);
		smsCodes.put(cell, code.substring(code.length() - 6));
		// The code is printed to standard output rather than sent to the phone; a test reads it
		// back through smsCode.
		System.out.println("SMS to " + cell + ": " + smsCodes.get(cell));
	}

	private JSONArray search(String keyword) throws JSONException {
		JSONArray result = new JSONArray();
		String key = keyword.toUpperCase();
		for (Security s : securities.values()) {
			if (s.closes != null && (s.code.startsWith(key) || s.name.contains(keyword) || initials(s.name).startsWith(key))) {
				result.put(new JSONObject().put("stockid", String.valueOf(s.id)).put("code", s.code).put("title", s.name));
			}
		}
		return result;
	}

	private static String initials(String name) {
		StringBuilder sb = new StringBuilder();
		for (char ch : name.toCharArray()) {
			String[] py = PinyinHelper.toHanyuPinyinStringArray(ch);
			sb.append(py != null && py.length > 0 ? py[0].charAt(0) : ch);
		}
		return sb.toString().toUpperCase();
	}

	// ---- quote/data server: "&CMD", "a", "b", "c", "id&id&..." ----

	private JSONObject data(String[] p) throws JSONException {
		int cmd = Integer.parseInt(p[0].substring(1));
		int a = Integer.parseInt(p[1]), b = Integer.parseInt(p[2]), c = Integer.parseInt(p[3]);
		String[] ids = p.length > 4 ? p[4].split("&") : new String[0];
		Security s = ids.length > 0 && !ids[0].isEmpty() ? securities.get(Integer.valueOf(ids[0])) : null;
		JSONObject r = new JSONObject();
		JSONArray items = new JSONArray();
		switch (cmd) {
		case 33689:
			for (String id : ids) {
				Security q = id.isEmpty() ? null : securities.get(Integer.valueOf(id));
				if (q != null) {
					items.put(new JSONObject().put("StockId", q.id).put("CCode", q.code).put("CName", q.name)
							.put("NewPrice", milli(last(q).close)).put("LastClose", milli(prevClose(q)))
							.put("BStype", last(q).status).put("time", System.currentTimeMillis() / 1000));
				}
			}
			return r.put("Stockdata", items);
		case 34305:
			for (Security g : securities.values()) {
				if (g.closes == null && items.length() < c) {
					double amount = 0, rise = 0;
					for (Security m : g.members) {
						amount += last(m).amount;
						rise += rise(m) / g.members.size();
					}
					items.put(new JSONObject().put("GenreID", g.id).put("GenreCode", g.code).put("GenreName", g.name)
							.put("Amount", Math.round(amount)).put("Rise", Math.round(rise * 100)).put("BSType", last(g).status));
				}
			}
			return r.put("time", System.currentTimeMillis() / 1000).put("genreItems", items);
		case 34144:
		case 34566:
			List<Security> pool = pool(cmd == 34144, 0);
			for (int i = b * c; i < Math.min(pool.size(), b * c + c); i++) {
				Security m = pool.get(i);
				items.put(new JSONObject().put("StockId", m.id).put("CCode", m.code).put("CName", m.name)
						.put("NewPrice", milli(last(m).close)).put("Rise", Math.round(rise(m) * 100)));
			}
			return r.put("Total", pool.size()).put("Shodata", items);
		case 34306:
			for (Security m : s.members) {
				items.put(new JSONObject().put("stockID", m.id).put("stockCode", m.code).put("stockName", m.name)
						.put("NewPrice", milli(last(m).close)).put("rise", Math.round(rise(m) * 1000)));
			}
			return r.put("nSize", items.length()).put("stockItem", items);
		case 36880:
			for (int i = 0; s.signals != null && i < s.signals.length(); i++) {
				JSONArray sig = s.signals.getJSONArray(i);
				if (sig.getString(1).equals(a == 1 ? "L" : "S")) {
					double entry = s.bars.get(sig.getInt(0)).close;
					double exit = i + 1 < s.signals.length() ? s.bars.get(s.signals.getJSONArray(i + 1).getInt(0)).close : last(s).close;
					items.put(new JSONObject().put("incom", Math.round((exit - entry) / entry * 100000))
							.put("time", s.bars.get(sig.getInt(0)).date));
				}
			}
			return r.put("nSize", items.length()).put("stockItem", items);
		case 33555:
			Security g = plateOf(s);
			String[] keys = { "lPayoff", "lRepay", "lPullulation", "lInvest" };
			JSONObject item = new JSONObject();
			for (int k = 0; k < keys.length; k++) {
				double avg = 0;
				for (Security m : g.members) {
					avg += m.finance.getDouble(k) / g.members.size();
				}
				item.put(keys[k], s.finance.getInt(k) * 1000).put("lGenre" + keys[k].substring(1), Math.round(avg * 1000));
			}
			return r.put("GenreName", g.name).put("DataItem", item);
		case 33793:
			Bar today = last(s);
			double volume = 0, amount = 0;
			for (double[] m : minutes(today)) {
				volume += m[1];
				amount += m[1] * m[0];
				items.put(new JSONObject().put("lNewPrice", milli(m[0])).put("lVolume", Math.round(volume))
						.put("lAmount", Math.round(amount)).put("lAvgPrice", milli(amount / volume)));
			}
			return r.put("LastClose", milli(prevClose(s))).put("Open", milli(today.open)).put("Min", milli(today.low))
					.put("Max", milli(today.high)).put("Volume", Math.round(today.volume)).put("Amount", Math.round(today.amount))
					.put("TickData", items);
		case 33945:
			Bar bar = last(s);
			long price = milli(bar.close), vol = Math.round(bar.volume);
			for (int i = 0; i < 5; i++) {
				// The five price levels on each side are built from fixed steps of 10
				// (thousandths) around the last close with fixed volumes, not from any real
				// orders.
				items.put(new JSONObject().put("lSellPrice", price + 10 * (i + 1)).put("lSellVolume", 100 * (i + 3))
						.put("lBuyPrice", price - 10 * (i + 1)).put("lBuyVolume", 100 * (i + 4)));
			}
			return r.put("BuySell5", items).put("OtherData", new JSONObject().put("LTP", vol * 80 / 100).put("Volume", vol)
					.put("lMaxPrice", milli(bar.high)).put("lMinPrice", milli(bar.low)).put("lastClose", milli(prevClose(s)))
					.put("lInside", vol * 45 / 100).put("lOutside", vol - vol * 45 / 100).put("lNewPrice", price)
					.put("ShiYing", 15000).put("ShiJing", 1800));
		default:
			int[] periods = { 35104, 34834, 34835, 34836, 34837, 34838, 34839 };
			int[] minutes = { 0, 5, 15, 30, 60, -7, -30 };
			int k = 0;
			while (periods[k] != cmd) {
				k++;
			}
			List<Bar> bars = period(s, minutes[k]);
			long from = a == 1 && ids.length > 1 ? Long.parseLong(ids[1]) : 0;
			int start = Math.max(0, bars.size() - c);
			for (int i = 0; i < bars.size(); i++) {
				Bar x = bars.get(i);
				if (from > 0 ? x.date >= from && items.length() < c : i >= start) {
					items.put(new JSONObject().put("lDate", x.date).put("lBuySellPoint", x.status)
							.put("lOpenPrice", milli(x.open)).put("lMinPrice", milli(x.low)).put("lMaxPrice", milli(x.high))
							.put("lClosePrice", milli(x.close)).put("lVolume", Math.round(x.volume)).put("lAmount", Math.round(x.amount)));
				}
			}
			return r.put("nSize", items.length()).put("Data", items);
		}
	}

	// ---- hour server: "4353", TYPE, COUNT or "4354", ID, "0", COUNT ----

	private JSONObject hour(String[] p) throws JSONException {
		JSONObject r = new JSONObject();
		JSONArray items = new JSONArray();
		if (p[0].equals("4353")) {
			List<Security> pool = pool(p[1].equals("1"), 60);
			for (int i = 0; i < Math.min(pool.size(), Integer.parseInt(p[2])); i++) {
				Security s = pool.get(i);
				items.put(new JSONObject().put("stockId", s.id).put("stockCode", s.code).put("stockName", s.name)
						.put("price", last(s).close).put("lastPrice", prevClose(s)));
			}
			return r.put("total", pool.size()).put("values", items);
		}
		List<Bar> bars = period(securities.get(Integer.valueOf(p[1])), 60);
		for (int i = Math.max(0, bars.size() - Integer.parseInt(p[3])); i < bars.size(); i++) {
			Bar x = bars.get(i);
			items.put(new JSONObject().put("date", x.date).put("bssign", x.status).put("open", x.open).put("low", x.low)
					.put("high", x.high).put("close", x.close).put("volume", Math.round(x.volume)).put("amount", Math.round(x.amount)));
		}
		return r.put("count", items.length()).put("values", items);
	}

	// ---- bars ----

	private static long milli(double price) {
		return Math.round(price * 1000);
	}

	private static double round2(double price) {
		return Math.round(price * 100) / 100.0;
	}

	private Bar last(Security s) {
		return s.bars.get(s.bars.size() - 1);
	}

	private double prevClose(Security s) {
		return s.bars.size() > 1 ? s.bars.get(s.bars.size() - 2).close : s.bars.get(0).open;
	}

	/** Today's change in percent. */
	private double rise(Security s) {
		return (last(s).close / prevClose(s) - 1) * 100;
	}

	private Security plateOf(Security s) {
		for (Security g : securities.values()) {
			if (g.closes == null && g.code.equals(s.plate)) {
				return g;
			}
		}
		return null;
	}

	/** The stocks long (or short) on their last bar of a period: 0 days, 60 hours. */
	private List<Security> pool(boolean longPool, int period) {
		List<Security> pool = new ArrayList<Security>();
		for (Security s : securities.values()) {
			if (s.plate == null) {
				continue;
			}
			List<Bar> bars = period(s, period);
			int status = bars.get(bars.size() - 1).status;
			if (status != 0 && (status == 1 || status == 4) == longPool) {
				pool.add(s);
			}
		}
		return pool;
	}

	/** The last n weekdays, the last one today (or the Friday before a weekend), at 15:00. */
	private static long[] tradingDays(int n) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 15);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long[] days = new long[n];
		for (int i = n - 1; i >= 0; cal.add(Calendar.DATE, -1)) {
			int wd = cal.get(Calendar.DAY_OF_WEEK);
			if (wd != Calendar.SATURDAY && wd != Calendar.SUNDAY) {
				days[i--] = cal.getTimeInMillis() / 1000;
			}
		}
		return days;
	}

	/** Status of each bar from its direction: 1 long and 3 short on the day it turns, then 4 and 2. */
	private static void status(List<Bar> bars, char[] dirs) {
		char before = 0;
		for (int i = 0; i < bars.size(); i++) {
			char d = dirs[i];
			bars.get(i).status = d == 0 ? 0 : d == before ? (d == 'L' ? 4 : 2) : (d == 'L' ? 1 : 3);
			before = d;
		}
	}

	private Bar bar(long date, double open, double close, double volume) {
		Bar b = new Bar();
		b.date = date;
		b.open = open;
		b.close = close;
		b.high = round2(Math.max(open, close) * 1.012);
		b.low = round2(Math.min(open, close) * 0.988);
		b.volume = volume;
		b.amount = volume * (open + close) / 2;
		return b;
	}

	private void dayBars(Security s) throws JSONException {
		char[] dirs = new char[s.closes.length];
		for (int i = 0; i < s.closes.length; i++) {
			s.bars.add(bar(days[i], i == 0 ? s.prev : s.closes[i - 1], s.closes[i], s.volume * (1 + i % 3 / 10.0)));
			for (int k = 0; s.signals != null && k < s.signals.length(); k++) {
				if (s.signals.getJSONArray(k).getInt(0) <= i) {
					dirs[i] = s.signals.getJSONArray(k).getString(1).charAt(0);
				}
			}
		}
		status(s.bars, dirs);
	}

	/** A plate's bar: the mean of its members' closes relative to their first open, times 1000; long when most members are. */
	private void plateBars(Security g) {
		char[] dirs = new char[days.length];
		for (int i = 0; i < days.length; i++) {
			double open = 0, close = 0, volume = 0;
			int longs = 0;
			for (Security m : g.members) {
				open += 1000 * m.bars.get(i).open / m.bars.get(0).open / g.members.size();
				close += 1000 * m.bars.get(i).close / m.bars.get(0).open / g.members.size();
				volume += m.bars.get(i).volume;
				int st = m.bars.get(i).status;
				longs += st == 1 || st == 4 ? 1 : st == 0 ? 0 : -1;
			}
			g.bars.add(bar(days[i], round2(open), round2(close), volume));
			dirs[i] = longs >= 0 ? 'L' : 'S';
		}
		status(g.bars, dirs);
	}

	/** The day's 241 minutes {price, volume}: open, then high and low (low first on a rising day), then close. */
	private static List<double[]> minutes(Bar day) {
		boolean up = day.close >= day.open;
		double[] way = { day.open, up ? day.low : day.high, up ? day.high : day.low, day.close };
		List<double[]> list = new ArrayList<double[]>();
		for (int m = 0; m <= 240; m++) {
			int leg = Math.min(2, m / 80);
			double t = (m - leg * 80) / 80.0;
			list.add(new double[] { round2(way[leg] + (way[leg + 1] - way[leg]) * t), Math.floor(day.volume / 241) });
		}
		return list;
	}

	private static int periodKey(Calendar cal, long date, int period) {
		cal.setTimeInMillis(date * 1000);
		return cal.get(Calendar.YEAR) * 100 + cal.get(period == -7 ? Calendar.WEEK_OF_YEAR : Calendar.MONTH);
	}

	/** Bars of a period: 0 days, n minutes, -7 weeks, -30 months. */
	private List<Bar> period(Security s, int period) {
		if (period == 0) {
			return s.bars;
		}
		List<Bar> bars = new ArrayList<Bar>();
		Calendar cal = Calendar.getInstance();
		for (Bar day : s.bars) {
			if (period < 0) {
				Bar x = bars.isEmpty() ? null : bars.get(bars.size() - 1);
				if (x == null || periodKey(cal, x.date, period) != periodKey(cal, day.date, period)) {
					x = bar(day.date, day.open, day.close, 0);
					bars.add(x);
				}
				x.date = day.date;
				x.close = day.close;
				x.high = Math.max(x.high, day.high);
				x.low = Math.min(x.low, day.low);
				x.volume += day.volume;
				x.amount += day.amount;
				x.status = day.status;
				continue;
			}
			List<double[]> mins = minutes(day);
			for (int m = 1; m <= 240; m += period) {
				Bar x = new Bar();
				int end = m + period - 1;
				x.date = day.date - 15 * 3600 + (570 + end + (end > 120 ? 90 : 0)) * 60;
				x.open = mins.get(m - 1)[0];
				x.close = mins.get(end)[0];
				x.high = x.low = x.open;
				for (int i = m - 1; i <= end; i++) {
					x.high = Math.max(x.high, mins.get(i)[0]);
					x.low = Math.min(x.low, mins.get(i)[0]);
					x.volume += mins.get(i)[1];
					x.amount += mins.get(i)[1] * mins.get(i)[0];
				}
				bars.add(x);
			}
		}
		if (period > 0) { // minute bars: long while they rise
			char[] dirs = new char[bars.size()];
			for (int i = 1; i < bars.size(); i++) {
				dirs[i] = bars.get(i).close >= bars.get(i - 1).close ? 'L' : 'S';
			}
			status(bars, dirs);
		}
		return bars;
	}
}
