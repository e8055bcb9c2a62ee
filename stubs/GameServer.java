/*
 * Stand-in for the game's server (http://www.gamesite.example/), which is not rebuilt here.
 * It serves bornknow/scorepost.php and bornknow/ranking.php from memory on the JDK's HTTP server.
 * Run it with `java stubs/GameServer.java PORT` and point the app at it with the JVM's
 * http.proxyHost=localhost and http.proxyPort=PORT; the tests start it in-process.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameServer {
	private final Map<String, Map<String, String>> entries = new HashMap<>();
	private int lastSeqno = 0;

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("game server stand-in on port " + server.getAddress().getPort());
	}

	/** Starts a server with no entries on the port (0 for any free one). */
	public static HttpServer start(int port) throws IOException {
		GameServer game = new GameServer();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/bornknow/scorepost.php", game::scorepost);
		server.createContext("/bornknow/ranking.php", game::ranking);
		server.start();
		return server;
	}

	/** mode=entry stores the entry under a new number, mode=update under score_seqno; answers the number. */
	private synchronized void scorepost(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		Map<String, String> form = parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		String seqno = "update".equals(form.get("mode")) ? form.get("score_seqno") : String.valueOf(++lastSeqno);
		entries.put(seqno, form);
		send(exchange, "text/plain", seqno);
	}

	/** Lists the entries, highest score first and less time first on equal scores, marking ?score_seqno=. */
	private synchronized void ranking(HttpExchange exchange) throws IOException {
		String asked = parse(exchange.getRequestURI().getRawQuery()).get("score_seqno");
		List<Map.Entry<String, Map<String, String>>> list = new ArrayList<>(entries.entrySet());
		list.sort(Comparator.comparingLong((Map.Entry<String, Map<String, String>> e) -> -number(e.getValue(), "score"))
				.thenComparingLong(e -> number(e.getValue(), "time")));
		StringBuilder html = new StringBuilder("<html><body><h1>Ranking</h1><ol>");
		for (Map.Entry<String, Map<String, String>> e : list) {
			Map<String, String> user = e.getValue();
			html.append(e.getKey().equals(asked) ? "<li><b>" : "<li>")
				.append(user.getOrDefault("nickname", "").replace("&", "&amp;").replace("<", "&lt;"))
				.append(" score ").append(number(user, "score")).append(" time ").append(number(user, "time"))
				.append(e.getKey().equals(asked) ? "</b></li>" : "</li>");
		}
		send(exchange, "text/html", html.append("</ol></body></html>").toString());
	}

	private static long number(Map<String, String> user, String key) {
		try {
			return Long.parseLong(user.get(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> map = new HashMap<>();
		if (query == null || query.isEmpty()) return map;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	private static void send(HttpExchange exchange, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
