/*
 * Stands in for the newspaper content server: the `…/yydis/data?iname=…` API that JsonUtil, IndexAty,
 * the reading screens, PaperDownloadRunnable and VersionInfoRunnable call, and the images, pages,
 * zips and apk its answers name. Test code only: an HTTP server on a free loopback port that computes
 * every answer from the small data set below. stop() takes it down.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ContentServer {

	/** 一期: 日期 yyyyMMdd 与版数 */
	public record Issue(String date, int pages) {}

	/** 一份报纸, 各期新的在前 */
	public record Paper(String stampkey, String title, boolean recommended, List<Issue> issues) {}

	public record City(String cityname, double longitude, double latitude, String low, String high) {}

	/** 收到的请求: 方法, 路径, 参数(含 iname) */
	public record Request(String method, String path, Map<String, String> params) {
		public String iname() {
			return params.get("iname");
		}
	}

	// ---- 数据 ----
	public static final List<Paper> PAPERS = List.of(
			new Paper("cgrb", "晨光日报", true, List.of(new Issue("20240305", 1), new Issue("20240304", 3), new Issue("20240303", 3))),
			new Paper("Bjwb", "碧江晚报", false, List.of(new Issue("20240305", 2), new Issue("20240304", 2))),
			new Paper("XHSB", "星河商报", true, List.of(new Issue("20240304", 3), new Issue("20240303", 3), new Issue("20240302", 3))),
			new Paper("qsdb", "青山都市报", false, List.of(new Issue("20240305", 3), new Issue("20240304", 3))),
			new Paper("Lhzb", "绿湖周报", false, List.of(new Issue("20240301", 3), new Issue("20240223", 3))));
	public static final String[] PAGE_NAMES = {"要闻", "本地", "经济"};
	/** 第一个为默认城市 */
	public static final List<City> CITIES = List.of(
			new City("北京", 116.41, 39.90, "-3", "6"),
			new City("上海", 121.47, 31.23, "5", "12"),
			new City("广州", 113.26, 23.13, "15", "24"));
	public static final String[] BOOT_TITLES = {"春日晨光", "读报时光"};

	private final HttpServer _server;
	private final String _baseUrl;
	private final Map<String, byte[]> _files = new ConcurrentHashMap<String, byte[]>();
	private final List<Request> _requests = new CopyOnWriteArrayList<Request>();
	private final Map<String, String> _users = new ConcurrentHashMap<String, String>();
	private final List<Map<String, String>> _opinions = new CopyOnWriteArrayList<Map<String, String>>();
	private volatile String _latestVersion;

	private ContentServer() throws IOException {
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_baseUrl = "http://127.0.0.1:" + _server.getAddress().getPort();
		for (Paper paper : PAPERS) {
			_files.put("/img/cover-" + paper.stampkey() + ".png", png("cover-" + paper.stampkey()));
			for (Issue issue : paper.issues()) {
				for (int n = 1; n <= issue.pages(); n++) {
					String keyid = pageKeyid(paper, issue, n);
					byte[] html = html(paper.title() + " " + issue.date() + " " + pageTitle(n),
							pageUrl(paper.stampkey(), issue.date(), n % issue.pages() + 1), "下一版");
					_files.put("/page/" + keyid + ".html", html);
					_files.put("/zip/" + keyid + ".zip", zip(keyid + ".html", html));
					_files.put("/img/" + keyid + ".png", png(keyid));
				}
			}
		}
		for (int i = 1; i <= CITIES.size(); i++) {
			_files.put("/img/weather-" + i + ".png", png("weather-" + i));
		}
		for (int i = 1; i <= BOOT_TITLES.length; i++) {
			_files.put("/img/boot-" + i + ".png", png("boot-" + i));
		}
		String paperLink = pageUrl(PAPERS.get(0).stampkey(), PAPERS.get(0).issues().get(0).date(), 1);
		_files.put("/img/ad-big.png", png("ad-big"));
		_files.put("/img/ad-qr.png", png("ad-qr"));
		_files.put("/page/ad-text.html", html("广告 晨光日报 今日上新", paperLink, "去看看"));
		_files.put("/page/ad-small.html", html("广告 订阅有礼", paperLink, "去看看"));
		setLatestVersion("1.0.0");
		_server.createContext("/", this::handle);
	}

	/** 在 127.0.0.1 的空闲端口上启动 */
	public static ContentServer start() throws IOException {
		ContentServer contentServer = new ContentServer();
		contentServer._server.start();
		return contentServer;
	}

	public void stop() {
		_server.stop(0);
	}

	/** http://127.0.0.1:port */
	public String baseUrl() {
		return _baseUrl;
	}

	/** 给 JsonUrlParams.urlPrefix 的值: http://127.0.0.1:port/yydis/data? */
	public String urlPrefix() {
		return _baseUrl + "/yydis/data?";
	}

	/** 服务器上的最新版本(初始 1.0.0, 即应用所报的版本) */
	public void setLatestVersion(String version) {
		_latestVersion = version;
		_files.put("/apk/app-" + version + ".apk", zip("version.txt", version.getBytes(UTF_8)));
	}

	public String apkUrl() {
		return _baseUrl + "/apk/app-" + _latestVersion + ".apk";
	}

	public String pageUrl(String stampkey, String date, int page) {
		return _baseUrl + "/page/" + stampkey + "-" + date + "-" + page + ".html";
	}

	public String coverUrl(String stampkey) {
		return _baseUrl + "/img/cover-" + stampkey + ".png";
	}

	public List<Request> requests() {
		return _requests;
	}

	public List<Request> requests(String iname) {
		List<Request> list = new ArrayList<Request>();
		for (Request request : _requests) {
			if (iname.equals(request.iname())) {
				list.add(request);
			}
		}
		return list;
	}

	/** 注册的用户: 用户名 -> 密码 */
	public Map<String, String> users() {
		return _users;
	}

	/** 收到的意见: 每条的参数(content, opiniontor) */
	public List<Map<String, String>> opinions() {
		return _opinions;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = new LinkedHashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		if ("POST".equals(exchange.getRequestMethod())) {
			parse(new String(exchange.getRequestBody().readAllBytes(), UTF_8), params);
		}
		_requests.add(new Request(exchange.getRequestMethod(), path, params));
		byte[] body;
		String type;
		if ("/yydis/data".equals(path)) {
			String answer = answer(params);
			body = answer == null ? null : answer.getBytes(UTF_8);
			type = "text/plain; charset=utf-8";
		} else {
			body = _files.get(path);
			type = path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html; charset=utf-8"
					: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/zip";
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private String answer(Map<String, String> p) {
		String iname = String.valueOf(p.get("iname"));
		switch (iname) {
		case "newspaperlist":
		case "recommendlist": {
			List<Object> list = new ArrayList<Object>();
			for (Paper paper : PAPERS) {
				if (paper.recommended() || "newspaperlist".equals(iname)) {
					list.add(obj("keyid", "p-" + paper.stampkey(), "keytype", "paper", "stampkey", paper.stampkey(),
							"title", paper.title(), "img", coverUrl(paper.stampkey()), "qk", paper.issues().get(0).date()));
				}
			}
			return md5Answer(iname, "paperlist", null, list, p.get("md5"));
		}
		case "bmlist": {
			Paper paper = paper(p.get("key"));
			if (paper == null) {
				return "[]";
			}
			Issue issue = paper.issues().get(0);
			for (Issue tmp : paper.issues()) {
				if (tmp.date().equals(p.get("qk"))) {
					issue = tmp;
				}
			}
			List<Object> list = new ArrayList<Object>();
			for (int n = 1; n <= issue.pages(); n++) {
				String keyid = pageKeyid(paper, issue, n);
				list.add(obj("keyid", keyid, "keytype", "layout", "title", pageTitle(n),
						"md5", md5(_files.get("/page/" + keyid + ".html")), "img", _baseUrl + "/img/" + keyid + ".png",
						"url", _baseUrl + "/page/" + keyid + ".html", "zip", _baseUrl + "/zip/" + keyid + ".zip"));
			}
			return md5Answer("q-" + paper.stampkey() + "-" + issue.date(), "issue", issue.date(), list, p.get("md5"));
		}
		case "wqlist": {
			Paper paper = paper(p.get("key"));
			if (paper == null) {
				return "[]";
			}
			List<Object> list = new ArrayList<Object>();
			for (Issue issue : paper.issues()) {
				list.add(obj("keyid", "q-" + paper.stampkey() + "-" + issue.date(), "keytype", "issue",
						"title", paper.title() + " " + issue.date() + "期", "qk", issue.date(),
						"img", _baseUrl + "/img/" + pageKeyid(paper, issue, 1) + ".png"));
			}
			return md5Answer("p-" + paper.stampkey(), "wqlist", null, list, p.get("md5"));
		}
		case "weatherinfo": {
			int nearest = 0;
			if (p.get("longitude") != null && p.get("latitude") != null) {
				double lon = Double.parseDouble(p.get("longitude")), lat = Double.parseDouble(p.get("latitude"));
				double best = Double.MAX_VALUE;
				for (int i = 0; i < CITIES.size(); i++) {
					City city = CITIES.get(i);
					double d = Math.pow(city.longitude() - lon, 2) + Math.pow(city.latitude() - lat, 2);
					if (d < best) {
						best = d;
						nearest = i;
					}
				}
			}
			City city = CITIES.get(nearest);
			return json(List.of(obj("cityname", city.cityname(), "low", city.low(), "high", city.high(),
					"icon", _baseUrl + "/img/weather-" + (nearest + 1) + ".png")));
		}
		case "bootpages": {
			List<Object> list = new ArrayList<Object>();
			for (int i = 1; i <= BOOT_TITLES.length; i++) {
				list.add(obj("img", _baseUrl + "/img/boot-" + i + ".png", "title", BOOT_TITLES[i - 1]));
			}
			return json(list);
		}
		case "advertisementlist":
			return json(List.of(obj("keyid", "ad-1", "keytype", "ad", "bigimgad", _baseUrl + "/img/ad-big.png",
					"smallimgad", _baseUrl + "/page/ad-small.html", "erweima", _baseUrl + "/img/ad-qr.png",
					"texthtml", _baseUrl + "/page/ad-text.html")));
		case "versioninfo":
			if (_latestVersion.equals(p.get("version"))) {
				return json(List.of(obj("flag", "true", "url", "")));
			}
			return json(List.of(obj("flag", "false", "url", apkUrl())));
		case "register":
			return _users.putIfAbsent(p.get("username"), p.get("password")) == null ? "success" : "false";
		case "login":
			return String.valueOf(_users.containsKey(p.get("username"))
					&& _users.get(p.get("username")).equals(p.get("password")));
		case "insertsopinion":
			_opinions.add(p);
			return "true";
		default:
			return null;
		}
	}

	/** [{keyid, keytype, md5, md5flag, (title), list}], md5 为内容的哈希 */
	private String md5Answer(String keyid, String keytype, String title, List<Object> list, String requestMd5) {
		String md5 = md5(json(title == null ? list : List.of(title, list)).getBytes(UTF_8));
		Map<String, Object> map = obj("keyid", keyid, "keytype", keytype, "md5", md5, "md5flag", String.valueOf(md5.equals(requestMd5)));
		if (title != null) {
			map.put("title", title);
		}
		map.put("list", list);
		return json(List.of(map));
	}

	private static Paper paper(String stampkey) {
		for (Paper paper : PAPERS) {
			if (paper.stampkey().equals(stampkey)) {
				return paper;
			}
		}
		return null;
	}

	private static String pageKeyid(Paper paper, Issue issue, int n) {
		return paper.stampkey() + "-" + issue.date() + "-" + n;
	}

	private static String pageTitle(int n) {
		return "第" + n + "版 " + PAGE_NAMES[n - 1];
	}

	private static void parse(String query, Map<String, String> params) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
		}
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	private static String json(Object value) {
		StringBuilder sb = new StringBuilder();
		if (value instanceof Map<?, ?> map) {
			sb.append('{');
			for (Map.Entry<?, ?> e : map.entrySet()) {
				sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			sb.append('}');
		} else if (value instanceof List<?> list) {
			sb.append('[');
			for (Object o : list) {
				sb.append(sb.length() > 1 ? "," : "").append(json(o));
			}
			sb.append(']');
		} else {
			sb.append('"');
			for (char c : String.valueOf(value).toCharArray()) {
				sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			}
			sb.append('"');
		}
		return sb.toString();
	}

	private static String md5(byte[] bytes) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static byte[] html(String title, String link, String linkText) {
		return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1><a href=\"" + link + "\">" + linkText + "</a></body></html>").getBytes(UTF_8);
	}

	/** 一张小 PNG: 由名字定颜色的底色加一块深色 */
	private static byte[] png(String name) {
		BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.95f);
		g.setColor(color);
		g.fillRect(0, 0, 120, 160);
		g.setColor(color.darker());
		g.fillRect(10, 10, 100, 40);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	/** 只含一个文件的 zip */
	private static byte[] zip(String entryName, byte[] content) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(out)) {
			zos.putNextEntry(new ZipEntry(entryName));
			zos.write(content);
			zos.closeEntry();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}
}
