// Stand-in for the back-office server: login, registration, province/city lists and merchant list as JSON over HTTP on 127.0.0.1.
package standin.backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackOfficeServer {
	private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
	private static final Pattern ESCAPE = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)");
	/** Login answer keys and the page each one names. */
	private static final String[] PAGES = { "targetUrl", "home", "sklb_url", "sklb", "ddlb_url", "ddlb", "lslb_url", "lslb",
			"txxd_url", "txxd", "yj_url", "yj", "qj_url", "qj", "lf_url", "lf", "more_url", "more", "moreurl", "shop",
			"customurl", "custom" };

	private final HttpServer server;
	/** Tenant code to company name, in registration order. */
	private final Map<String, String> companies = new LinkedHashMap<String, String>();
	/** Tenant code to that company's user names and passwords. */
	private final Map<String, Map<String, String>> users = new HashMap<String, Map<String, String>>();
	/** code, name, parent code ("0" for a province). */
	private final List<String[]> places = new ArrayList<String[]>();
	private volatile String appVersion = "1.0";

	private BackOfficeServer() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				BackOfficeServer.class.getResourceAsStream("cities.txt"), StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			if (!line.isBlank() && !line.startsWith("#")) {
				places.add(line.trim().split(","));
			}
		}
		in.close();
		addCompany("体验影楼", "demo", "123456");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static BackOfficeServer start() throws IOException {
		return new BackOfficeServer();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	private String addCompany(String name, String username, String passwd) {
		String tenant = String.valueOf(10001 + companies.size());
		companies.put(tenant, name);
		users.computeIfAbsent(tenant, k -> new HashMap<String, String>()).put(username, passwd);
		return tenant;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> req = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String result = null;
		String error = null;
		int status = 200;
		if (path.equals("/api/login")) {
			String tenant = req.get("tenancyName");
			String username = req.get("usernameOrEmailAddress");
			Map<String, String> staff = users.get(tenant);
			if (staff == null) {
				error = "商家识别码不存在";
			} else if (!req.getOrDefault("password", "").equals(staff.get(username))) {
				error = "用户名或密码错误";
			} else {
				String base = getBaseUrl();
				String query = "?tenant=" + tenant + "&user=" + URLEncoder.encode(username, StandardCharsets.UTF_8);
				StringBuilder b = new StringBuilder("{");
				for (int i = 0; i < PAGES.length; i += 2) {
					b.append(quote(PAGES[i])).append(':').append(quote(base + "/m/" + tenant + "/" + PAGES[i + 1] + query)).append(',');
				}
				result = b.append("\"version\":").append(quote(appVersion)).append(",\"downloadlink\":")
						.append(quote(base + "/download/app.apk")).append('}').toString();
			}
		} else if (path.equals("/api/reg")) {
			if (companies.containsValue(req.get("companyname"))) {
				error = "商家名称已存在";
			} else {
				result = "{\"tenancyName\":" + quote(addCompany(req.get("companyname"), req.get("username"), req.get("passwd"))) + "}";
			}
		} else if (path.equals("/api/city")) {
			String query = ex.getRequestURI().getQuery();
			String pcode = query == null ? "0" : query.replaceFirst("^(?:.*&)?pcode=([^&]*).*$", "$1");
			List<String> list = new ArrayList<String>();
			for (String[] place : places) {
				if (place[2].equals(pcode)) {
					list.add("{\"code\":" + quote(place[0]) + ",\"name\":" + quote(place[1]) + "}");
				}
			}
			result = "[" + String.join(",", list) + "]";
		} else if (path.equals("/api/merchants")) {
			List<String> list = new ArrayList<String>();
			for (Map.Entry<String, String> company : companies.entrySet()) {
				list.add("{\"code\":" + quote(company.getKey()) + ",\"name\":" + quote(company.getValue()) + "}");
			}
			result = "[" + String.join(",", list) + "]";
		} else {
			status = 404;
			error = "未知请求：" + path;
		}
		byte[] body = (error == null ? "{\"success\":true,\"result\":" + result + "}"
				: "{\"success\":false,\"error\":" + quote(error) + "}").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** The string members of a flat JSON object. */
	private static Map<String, String> parse(String json) {
		Map<String, String> map = new HashMap<String, String>();
		Matcher m = FIELD.matcher(json);
		while (m.find()) {
			map.put(m.group(1), ESCAPE.matcher(m.group(2)).replaceAll(r -> {
				String e = r.group(1);
				int i = "btnfr".indexOf(e);
				return Matcher.quoteReplacement(e.length() > 1 ? String.valueOf((char) Integer.parseInt(e.substring(1), 16))
						: i >= 0 ? "\b\t\n\f\r".substring(i, i + 1) : e);
			}));
		}
		return map;
	}

	private static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return b.append('"').toString();
	}
}
