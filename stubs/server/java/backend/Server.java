/*
 * Stands in for the Wenling radio station's app backend (its server is not available): a small HTTP server on
 * 127.0.0.1, in memory, seeded from /backend/seed.json. Each area of the API is one class that registers its
 * routes here; add it to AREAS.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Server {

	/** one area of the API: registers its routes with {@link Server#route} */
	public interface Area {
		void routes();
	}

	/** answers a request: the returned object is sent as JSON (200), a {@link Raw} as it is; throw {@link Fail} for errors */
	public interface Handler {
		Object handle(Req req) throws Exception;
	}

	/** a non-JSON answer (a stored file, a page) */
	public record Raw(String contentType, byte[] bytes) {
	}

	private static final Area[] AREAS = {
			new Accounts(),
			new Files(),
			new Lotteries(),
			new Messages(),
			new Coupons(),
			new HotTopics(),
			new Favorites(),
			new Profile(),
			new MerchantCentre(),
			new Clubs(),
			new Settings(),
			new Spaces(),
			new Roads(),
	};

	private record Route(String method, String[] parts, Handler handler) {
	}

	private static final List<Route> routes = new ArrayList<>();
	private static HttpServer http;
	private static int port;

	/**
	 * Starts the server with the seed data; later calls do nothing. One server per JVM: one started by another
	 * copy of these classes (another Robolectric sandbox) is stopped first.
	 */
	public static synchronized void start(int port) throws IOException {
		if (http != null) {
			return;
		}
		if (System.getProperties().get(Server.class.getName()) instanceof HttpServer other) {
			other.stop(0);
		}
		Store.reset();
		routes.clear();
		for (Area area : AREAS) {
			area.routes();
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", Server::dispatch);
		http.start();
		System.getProperties().put(Server.class.getName(), http);
		Server.port = port;
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
			System.getProperties().remove(Server.class.getName());
		}
	}

	/** back to the seed data */
	public static void reset() {
		Store.reset();
	}

	/** the address of a path on this server, e.g. url("files/a.jpg") */
	public static String url(String path) {
		return "http://127.0.0.1:" + port + "/" + path;
	}

	/**
	 * Registers a handler. Pattern segments: literal, {name} (one segment, read with req.var(name)),
	 * or a final * (the rest of the path, read with req.var("*")).
	 */
	public static void route(String method, String pattern, Handler handler) {
		routes.add(new Route(method, pattern.replaceAll("^/", "").split("/"), handler));
	}

	private static void dispatch(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			String[] path = ex.getRequestURI().getPath().replaceAll("^/", "").split("/");
			Object answer = null;
			boolean found = false;
			for (Route route : routes) {
				Map<String, String> vars = match(route, ex.getRequestMethod(), path);
				if (vars != null) {
					answer = route.handler.handle(new Req(ex, vars));
					found = true;
					break;
				}
			}
			if (!found) {
				throw new Fail(404, "not found");
			}
			if (answer instanceof Raw raw) {
				type = raw.contentType();
				out = raw.bytes();
			} else {
				out = JSON.toJSONString(answer == null ? Json.obj() : answer).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Fail f) {
			status = f.status;
			out = f.body.toJSONString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = Json.obj("error", e.toString()).toJSONString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static Map<String, String> match(Route route, String method, String[] path) {
		if (!route.method.equals(method)) {
			return null;
		}
		Map<String, String> vars = new HashMap<>();
		for (int i = 0; i < route.parts.length; i++) {
			String part = route.parts[i];
			if (part.equals("*") && i == route.parts.length - 1 && i < path.length) {
				vars.put("*", String.join("/", Arrays.copyOfRange(path, i, path.length)));
				return vars;
			}
			if (i >= path.length) {
				return null;
			}
			if (part.startsWith("{")) {
				vars.put(part.substring(1, part.length() - 1), path[i]);
			} else if (!part.equals(path[i])) {
				return null;
			}
		}
		return route.parts.length == path.length ? vars : null;
	}
}
