package webservice;

// Stand-in for the app's web service (not served here): a loopback HTTP server that computes every answer the app asks for from the files in data/.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * URLs (base = getBaseUrl(), the app's PzWebService.DOMAIN):
 * <ul>
 * <li>base/ws/LANG/android/NAME.json for NAME in tag, agendatype, poitype, ens, poi, agenda,
 * googleform: the rows of data/NAME.json, filtered by the query (updated_at=gt,DATE;
 * deleted_at=null,true|false, default true; any other row field = value[,value...]; page, udid, lang and
 * noenc are not filters), paged by service.json's page_size; googleform keeps only the forms
 * running today;</li>
 * <li>base/ws/LANG/android/ens/updated_after/DATE.json: the ENS rows updated after DATE, paged;</li>
 * <li>base/ws/LANG/android/splashscreen.json: the advert running today, as the "data" object;</li>
 * <li>base/ws/LANG/android/notify.json and unnotify.json?udid=..&amp;token=..: remembers or forgets the
 * push token of the device, answering {"json":{"status":"OK"}};</li>
 * <li>POST base/ws/LANG/android/mailinglist.json, form field content={"email":...}: the newsletter
 * sign-up, {"status":"OK"} for a well-formed address;</li>
 * <li>base/files/PATH and base/thumbnails/android_KIND/files/PATH: the file data/files/PATH.</li>
 * </ul>
 * In the data, "{base}" stands for the base URL the request came to, and "@N" (N days from today,
 * e.g. "@+3 09:00:00") for a date, so the answers stay current.
 */
public class WebServiceReplacement {

	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final Pattern WEB_SERVICE = Pattern.compile("/ws/[a-z]{2}/android/(.+)\\.json");
	private static final Pattern THUMBNAIL = Pattern.compile("/thumbnails/android_(?:list|map|full|ens_detail|poi_detail)(/files/.+)");
	private static final Pattern RELATIVE_DATE = Pattern.compile("@([+-]?\\d+)");
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
	private static final List<String> NOT_FILTERS = Arrays.asList("page", "udid", "lang", "noenc");

	private final HttpServer mServer;
	private final File mData;
	/** Push token per device udid, as notify.json and unnotify.json leave them. */
	private final Map<String, String> mPushTokens = new ConcurrentHashMap<String, String>();

	private WebServiceReplacement(int port, File data) throws IOException {
		mData = data;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", this::handle);
		mServer.setExecutor(Executors.newCachedThreadPool());
		mServer.start();
	}

	/**
	 * Serves on 127.0.0.1:port (0 picks a free port). The data folder is the system property
	 * nature64.ws.data, or stubs/webservice/data under the working directory.
	 */
	public static WebServiceReplacement start(int port) throws IOException {
		File data = new File(System.getProperty("nature64.ws.data", "stubs/webservice/data"));
		if (!new File(data, "service.json").isFile()) {
			throw new IOException("No web-service data in " + data.getAbsolutePath() + " (set -Dnature64.ws.data)");
		}
		return new WebServiceReplacement(port, data);
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** Usage: WebServiceReplacement [PORT]; prints the base URL and serves until killed. */
	public static void main(String[] args) throws IOException {
		WebServiceReplacement server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(server.getBaseUrl());
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
			String host = exchange.getRequestHeaders().getFirst("Host");
			String base = host != null ? "http://" + host : getBaseUrl();
			Matcher ws = WEB_SERVICE.matcher(path);
			Matcher thumbnail = THUMBNAIL.matcher(path);
			if (ws.matches()) {
				Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
				Object answer = answer(ws.group(1), query, exchange, base);
				send(exchange, answer == null ? 404 : 200, "application/json; charset=utf-8",
						Json.write(answer == null ? status("ERROR", "Service inconnu : " + ws.group(1)) : answer)
								.getBytes(StandardCharsets.UTF_8));
			} else if (thumbnail.matches() || path.startsWith("/files/")) {
				File file = new File(mData, thumbnail.matches() ? thumbnail.group(1) : path);
				if (path.contains("..") || !file.isFile()) {
					send(exchange, 404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
				}
			} else {
				send(exchange, 404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(exchange, 400, "application/json; charset=utf-8",
					Json.write(status("ERROR", String.valueOf(e.getMessage()))).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	/** The JSON answer of one web-service call, or null for an unknown service. */
	private Object answer(String service, Map<String, String> query, HttpExchange exchange, String base) throws IOException {
		if (service.startsWith("ens/updated_after/")) {
			query.put("updated_at", "gt," + service.substring("ens/updated_after/".length()));
			return page(rows("ens", base), query);
		}
		switch (service) {
		case "splashscreen":
			List<Object> adverts = runningToday(rows("splashscreen", base));
			return envelope(adverts.isEmpty() ? new ArrayList<Object>() : adverts.get(0), 1, 1, adverts.isEmpty() ? 0 : 1, adverts.isEmpty() ? 0 : 1);
		case "googleform":
			return page(runningToday(rows("googleform", base)), query);
		case "notify":
		case "unnotify":
			String udid = query.get("udid");
			String token = query.get("token");
			if (udid == null || udid.isEmpty() || token == null || token.isEmpty()) {
				return wrap(status("ERROR", "udid et token requis"));
			}
			if (service.equals("notify")) {
				mPushTokens.put(udid, token);
			} else if (!mPushTokens.remove(udid, token)) {
				return wrap(status("ERROR", "Appareil non inscrit"));
			}
			return wrap(status("OK", null));
		case "mailinglist":
			if (!exchange.getRequestMethod().equals("POST")) {
				return status("ERROR", "POST attendu");
			}
			String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			String content = parseForm(body).get("content");
			Object json = content == null ? null : Json.parse(content);
			Object email = json instanceof Map ? ((Map<?, ?>) json).get("email") : null;
			boolean valid = email instanceof String && EMAIL.matcher((String) email).matches();
			return valid ? status("OK", null) : status("ERROR", "Adresse e-mail invalide");
		default:
			if (!service.matches("[a-z]+") || !new File(mData, service + ".json").isFile() || service.equals("service")) {
				return null;
			}
			return page(rows(service, base), query);
		}
	}

	private Map<String, Object> page(List<Object> rows, Map<String, String> query) throws IOException {
		List<Object> hits = new ArrayList<Object>();
		for (Object row : rows) {
			if (matches((Map<?, ?>) row, query)) {
				hits.add(row);
			}
		}
		int size = ((Number) service().get("page_size")).intValue();
		int lastPage = Math.max(1, (hits.size() + size - 1) / size);
		int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
		int from = Math.min(Math.max(page - 1, 0) * size, hits.size());
		List<Object> data = hits.subList(from, Math.min(from + size, hits.size()));
		return envelope(new ArrayList<Object>(data), page, lastPage, data.size(), hits.size());
	}

	/** Every query parameter but page, udid, lang and noenc filters the rows; a row without the field has null there. */
	private static boolean matches(Map<?, ?> row, Map<String, String> query) {
		if (!query.containsKey("deleted_at") && row.get("deleted_at") != null) {
			return false;
		}
		for (Map.Entry<String, String> filter : query.entrySet()) {
			if (NOT_FILTERS.contains(filter.getKey())) {
				continue;
			}
			Object field = row.get(filter.getKey());
			String actual = field == null ? null : field.toString();
			String[] operation = filter.getValue().split(",", 2);
			boolean kept;
			if (operation[0].equals("gt")) {
				kept = actual != null && actual.compareTo(operation[1]) > 0; // dates as yyyy-MM-dd HH:mm:ss
			} else if (operation[0].equals("null")) {
				kept = (actual == null) == Boolean.parseBoolean(operation[1]);
			} else {
				kept = Arrays.asList(filter.getValue().split(",")).contains(actual);
			}
			if (!kept) {
				return false;
			}
		}
		return true;
	}

	private static List<Object> runningToday(List<Object> rows) {
		String now = format(new Date(), DATE_TIME);
		List<Object> running = new ArrayList<Object>();
		for (Object row : rows) {
			Map<?, ?> map = (Map<?, ?>) row;
			if (map.get("start_date").toString().compareTo(now) <= 0 && map.get("end_date").toString().compareTo(now) >= 0) {
				running.add(row);
			}
		}
		return running;
	}

	private Map<String, Object> envelope(Object data, int page, int lastPage, int count, int total) throws IOException {
		Map<String, Object> envelope = new LinkedHashMap<String, Object>();
		envelope.put("date", format(new Date(), DATE_TIME));
		envelope.put("nb_results", count);
		envelope.put("total_nb_results", total);
		envelope.put("page", page);
		envelope.put("last_page", lastPage);
		envelope.put("page_size", service().get("page_size"));
		envelope.put("current_version", service().get("current_version"));
		envelope.put("data", data);
		return envelope;
	}

	private static Map<String, Object> status(String status, String message) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("status", status);
		if (message != null) {
			answer.put("message", message);
		}
		return answer;
	}

	private static Map<String, Object> wrap(Map<String, Object> status) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("json", status);
		return answer;
	}

	private Map<?, ?> service() throws IOException {
		return (Map<?, ?>) Json.parse(new String(Files.readAllBytes(new File(mData, "service.json").toPath()), StandardCharsets.UTF_8));
	}

	/** The rows of data/NAME.json, read at each request, with "{base}" and "@N" dates resolved. */
	@SuppressWarnings("unchecked")
	private List<Object> rows(String name, String base) throws IOException {
		String text = new String(Files.readAllBytes(new File(mData, name + ".json").toPath()), StandardCharsets.UTF_8);
		return (List<Object>) resolve(Json.parse(text), base);
	}

	@SuppressWarnings("unchecked")
	private static Object resolve(Object value, String base) {
		if (value instanceof Map) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				e.setValue(resolve(e.getValue(), base));
			}
		} else if (value instanceof List) {
			List<Object> list = (List<Object>) value;
			for (int i = 0; i < list.size(); i++) {
				list.set(i, resolve(list.get(i), base));
			}
		} else if (value instanceof String) {
			String text = ((String) value).replace("{base}", base);
			Matcher date = RELATIVE_DATE.matcher(text);
			if (date.lookingAt()) {
				Calendar day = Calendar.getInstance();
				day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(date.group(1).replace("+", "")));
				text = format(day.getTime(), "yyyy-MM-dd") + text.substring(date.end());
			}
			return text;
		}
		return value;
	}

	private static Map<String, String> parseForm(String raw) {
		Map<String, String> form = new HashMap<String, String>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				try {
					form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (java.io.UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return form;
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	private static String contentType(String name) {
		String extension = name.substring(name.lastIndexOf('.') + 1);
		switch (extension) {
		case "jpg": return "image/jpeg";
		case "png": return "image/png";
		case "mp3": return "audio/mpeg";
		case "mp4": return "video/mp4";
		case "html": return "text/html; charset=utf-8";
		default: return "application/octet-stream";
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
