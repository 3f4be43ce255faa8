package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app talks to and that can't be had here: the app's backend (JSON
 * at /api/module/method), the fuel-price and traffic-police SOAP services, the map services and
 * the pictures. It answers from the data files under stubs/data and from what it has received.
 * Each part of it registers its own paths (see the classes started in start()).
 */
public class StandInServer {

	/** A backend method: returns the reply's data, or throws Fail for a "no" reply. */
	public interface Api {
		Object call(Request request) throws Exception;
	}

	/** Any other path: writes the whole reply. */
	public interface Raw {
		void serve(Request request, HttpExchange exchange) throws Exception;
	}

	/** A refused backend call; its message becomes the reply's "msg". */
	public static class Fail extends Exception {
		public Fail(String msg) {
			super(msg);
		}
	}

	/** One request: its path, its fields (query and form), its body and its own base address. */
	public static class Request {
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final byte[] body;
		public final String base;

		Request(HttpExchange exchange) throws IOException {
			path = exchange.getRequestURI().getPath();
			body = readAll(exchange.getRequestBody());
			String host = exchange.getRequestHeaders().getFirst("Host");
			base = "http://" + (host != null ? host
					: "127.0.0.1:" + exchange.getLocalAddress().getPort());
			parse(exchange.getRequestURI().getRawQuery());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, StandardCharsets.UTF_8));
			}
		}

		private void parse(String query) {
			if (query == null || query.isEmpty()) {
				return;
			}
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
						URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}

		/** The field's value, or "" when it was not sent. */
		public String get(String key) {
			String value = params.get(key);
			return value == null ? "" : value;
		}

		public String text() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	public final Data data;
	public CommonService common;
	public ReportService reports;
	public CameraService cameras;
	public RouteService routes;
	private final Map<String, Api> apis = new LinkedHashMap<String, Api>();
	private final Map<String, Raw> raws = new LinkedHashMap<String, Raw>();
	private HttpServer server;

	public StandInServer(Data data) {
		this.data = data;
	}

	/** Starts on this port (0 for a free one) with the data under stubs/data. */
	public static StandInServer start(int port) throws IOException {
		StandInServer s = new StandInServer(new Data());
		CommonService.register(s);
		PlaceService.register(s);
		PoliceService.register(s);
		ReportService.register(s);
		CameraService.register(s);
		RouteService.register(s);
		MessageService.register(s);
		MapService.register(s);
		SearchService.register(s);
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.setExecutor(Executors.newFixedThreadPool(8));
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	/** This server's address, for the app's "cscxy.server" setting. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void api(String funCode, Api api) {
		apis.put("/api/" + funCode, api);
	}

	/** Serves every path that starts with this prefix. */
	public void raw(String prefix, Raw raw) {
		raws.put(prefix, raw);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Request request = new Request(exchange);
			Api api = apis.get(request.path);
			if (api != null) {
				JsonObject reply = new JsonObject();
				try {
					JsonElement data = new Gson().toJsonTree(api.call(request));
					reply.addProperty("status", "yes");
					reply.addProperty("msg", "");
					reply.add("data", data);
				} catch (Fail f) {
					reply.addProperty("status", "no");
					reply.addProperty("msg", f.getMessage());
				}
				send(exchange, 200, "application/json; charset=utf-8",
						reply.toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			for (Map.Entry<String, Raw> e : raws.entrySet()) {
				if (request.path.startsWith(e.getKey())) {
					e.getValue().serve(request, exchange);
					return;
				}
			}
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	public static void send(HttpExchange exchange, int code, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	/** Runs the stand-in on the port given (8090 by default) until stopped. */
	public static void main(String[] args) throws IOException {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("stand-in server at " + s.url());
	}
}
