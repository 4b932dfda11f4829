package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the game's SDK server: HTTP on 127.0.0.1 for the paths that PlatUtils posts JSON
 * to. Devices (one guid each, with the game ids used on them), accounts, passwords and orders
 * are kept in memory. Answers carry the result code under "" as the client reads it: 1 done,
 * 2008 unknown guid, 2001 wrong account or password, 2002 account taken, 2003 field missing,
 * 2004 game id not on this device, 2005 bad price; errinfo tells why.
 */
public class SdkServer implements HttpHandler {
	private static final String CODE = "";

	private static class User {
		String gameId;
		String account = null;
		String password = null;
	}

	private final HttpServer server;
	private final Map<String, String> guidByDevice = new HashMap<String, String>();
	private final Map<String, List<String>> gameIdsByGuid = new HashMap<String, List<String>>();
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, User> accounts = new HashMap<String, User>();
	private final Map<String, User> platAccounts = new HashMap<String, User>();
	private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
	private int nextGameId = 10001;

	public SdkServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String base = "http://" + ex.getRequestHeaders().getFirst("Host");
		byte[] out;
		int status = 200;
		try {
			JSONObject in = new JSONObject(read(ex.getRequestBody()));
			out = answer(path, in, base).toString().getBytes("UTF-8");
		} catch (Exception e) {
			status = 400;
			out = String.valueOf(e).getBytes("UTF-8");
		}
		System.out.println("SdkServer " + path + " -> " + new String(out, "UTF-8"));
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private JSONObject answer(String path, JSONObject in, String base) throws Exception {
		if (path.equals("/CheckUrl")) {
			return in.optString("appkey").isEmpty() ? new JSONObject().put("errcode", 2003) : new JSONObject().put("logicurl", base);
		}
		if (path.equals("/InitSdk")) {
			return initSdk(in);
		}
		String guid = arg(in, "guid");
		List<String> gameIds = gameIdsByGuid.get(guid);
		if (gameIds == null) {
			return fail(2008, "unknown guid, init again");
		}
		if (path.equals("/login_Quick")) {
			User u = users.get(arg(in, "userid"));
			boolean isNew = u == null || !gameIds.contains(u.gameId);
			return login(gameIds, isNew ? newUser() : u, isNew, base);
		}
		if (path.equals("/login_BindAccLogin")) {
			User u = accounts.get(arg(in, "bindacc"));
			if (u == null || !u.password.equals(arg(in, "bindpass"))) return fail(2001, "wrong account or password");
			return login(gameIds, u, false, base);
		}
		if (path.equals("/login_BindAccReg")) {
			JSONObject bad = checkAccount(in);
			if (bad != null) return bad;
			User u = newUser();
			bind(u, in);
			return login(gameIds, u, true, base);
		}
		if (path.startsWith("/login_")) {
			// a platform sign-in: the plug-in's account and its code make the key
			String platAcc = arg(in, "platacc"), exCode = arg(in, "excode");
			if (platAcc.isEmpty() || exCode.isEmpty()) return fail(2003, "platacc and excode required");
			String key = path.substring("/login_".length()) + ":" + platAcc + ":" + exCode;
			User u = platAccounts.get(key);
			boolean isNew = u == null;
			if (isNew) {
				u = newUser();
				platAccounts.put(key, u);
			}
			return login(gameIds, u, isNew, base);
		}
		if (path.equals("/BindAccount")) {
			User u = users.get(arg(in, "userid"));
			if (u == null || !gameIds.contains(u.gameId)) return fail(2004, "game id not on this device");
			if (u.account != null) return fail(2002, "game id already bound");
			JSONObject bad = checkAccount(in);
			if (bad != null) return bad;
			bind(u, in);
			return new JSONObject().put(CODE, 1);
		}
		if (path.equals("/DelGameID")) {
			if (!gameIds.remove(arg(in, "userid"))) return fail(2004, "game id not on this device");
			return new JSONObject().put(CODE, 1);
		}
		if (path.equals("/GenOrderId_v2")) {
			return order(in, base);
		}
		return fail(404, "unknown path " + path);
	}

	private JSONObject initSdk(JSONObject in) throws Exception {
		String device = arg(in, "appkey") + "|" + arg(in, "devidshort") + "|" + arg(in, "androidid") + "|"
				+ arg(in, "imei") + "|" + arg(in, "wlanmac") + "|" + arg(in, "btmac");
		String guid = guidByDevice.get(device);
		if (guid == null) {
			guid = UUID.randomUUID().toString().replace("-", "");
			guidByDevice.put(device, guid);
			gameIdsByGuid.put(guid, new ArrayList<String>());
		}
		JSONArray accList = new JSONArray();
		for (String id : gameIdsByGuid.get(guid)) {
			User u = users.get(id);
			accList.put(new JSONObject().put("gameid", id).put("bindacc", u.account == null ? "null" : u.account));
		}
		return new JSONObject().put(CODE, 1).put("guid", guid).put("acclist", accList);
	}

	private JSONObject login(List<String> gameIds, User u, boolean isNew, String base) throws JSONException {
		gameIds.remove(u.gameId);
		gameIds.add(0, u.gameId);
		JSONObject out = new JSONObject().put(CODE, 1).put("gameid", u.gameId).put("new", isNew ? 1 : 0)
				.put("payurl", base).put("token", UUID.randomUUID().toString().replace("-", ""));
		return u.account == null ? out : out.put("bindacc", u.account);
	}

	private JSONObject order(JSONObject in, String base) throws JSONException {
		double price;
		try {
			price = Double.parseDouble(in.optString("price"));
		} catch (NumberFormatException e) {
			return fail(2005, "bad price");
		}
		String orderId = "O" + (orders.size() + 1);
		orders.put(orderId, in);
		JSONObject argvPay = new JSONObject()
				.put("alipay_weburl", base + "/pay/alipay?")
				.put("wxpay_weburl", base + "/pay/wxpay?")
				.put("price", price)
				.put("waresname", in.optString("productName"));
		return new JSONObject().put(CODE, 1).put("pluginId", in.optString("payChannel")).put("ret", 1)
				.put("orderId", orderId).put("argvPay", argvPay);
	}

	private User newUser() {
		User u = new User();
		u.gameId = String.valueOf(nextGameId++);
		users.put(u.gameId, u);
		return u;
	}

	private JSONObject checkAccount(JSONObject in) throws Exception {
		if (arg(in, "bindacc").isEmpty() || arg(in, "bindpass").isEmpty()) return fail(2003, "account and password required");
		if (accounts.containsKey(arg(in, "bindacc"))) return fail(2002, "account already exists");
		return null;
	}

	private void bind(User u, JSONObject in) throws Exception {
		u.account = arg(in, "bindacc");
		u.password = arg(in, "bindpass");
		accounts.put(u.account, u);
	}

	private static JSONObject fail(int code, String errinfo) throws JSONException {
		return new JSONObject().put(CODE, code).put("errinfo", errinfo);
	}

	/** The client URL-encodes most values that it posts. */
	private static String arg(JSONObject in, String key) throws Exception {
		return URLDecoder.decode(in.optString(key), "UTF-8");
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			text.write(buf, 0, n);
		}
		return text.toString("UTF-8");
	}
}
