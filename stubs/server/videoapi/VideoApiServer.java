// Stand-in for the video API server, which can't be had here. It answers the paths the app asks
// for from catalogue.tsv beside this file, one line of JSON an answer, and serves the thumbnails
// in thumbs/. Requests reach it through the JVM's http.proxyHost / http.proxyPort settings.
package videoapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoApiServer {

	static final Path DIR = Paths.get("stubs/server/videoapi");
	static final int PAGE_SIZE = 9;

	/** Starts the server on 127.0.0.1 at the given port (0 picks a free one). */
	public static HttpServer start(int port) throws IOException {
		final List<String[]> catalogue = new ArrayList<String[]>();
		for (String line : Files.readAllLines(DIR.resolve("catalogue.tsv"), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				catalogue.add(line.split("\t"));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> answer(exchange, catalogue));
		server.start();
		return server;
	}

	static void answer(HttpExchange exchange, List<String[]> catalogue) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/thumbs/")) {
			send(exchange, 200, Files.readAllBytes(DIR.resolve(path.substring(1))));
			return;
		}
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		List<String[]> videos = new ArrayList<String[]>(catalogue);
		int page = Integer.parseInt(query.getOrDefault("pg", "0"));
		List<String[]> items;
		if (path.equals("/read/list/")) {
			Collections.shuffle(videos);
			items = videos.subList(0, Math.min(videos.size(), Integer.parseInt(query.get("ps"))));
		} else if (path.equals("/beautyhp.asp") || path.equals("/beauty.asp")) {
			items = page(videos, page);
		} else if (path.equals("/search.asp")) {
			String k = query.getOrDefault("k", "").toLowerCase();
			videos.removeIf(v -> !(v[1] + " " + v[4]).toLowerCase().contains(k));
			items = page(videos, Math.max(page, 1) - 1);
		} else {
			send(exchange, 404, new byte[0]);
			return;
		}
		StringBuilder json = new StringBuilder("{\"ItemCount\":" + items.size() + ",\"VideoTotal\":" + videos.size());
		for (int i = 0; i < items.size(); i++) {
			String[] v = items.get(i);
			json.append(",\"").append(i).append("\":{\"VideoId\":").append(quote(v[0]))
					.append(",\"VideoName\":").append(quote(v[1]))
					.append(",\"VideoDuration\":").append(quote(v[2]))
					.append(",\"VideoSource\":").append(quote(v[3]))
					.append(",\"VideoKeywords\":").append(quote(v[4]))
					.append(",\"VideoPlayURL\":").append(quote("http://media.videoapi.example/v/" + v[0] + ".mp4"))
					.append(",\"VideoImageURL\":").append(quote("http://videoapi.example/thumbs/" + v[5]))
					.append('}');
		}
		send(exchange, 200, json.append("}\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Page n of the videos, counted from 0, PAGE_SIZE a page. */
	static List<String[]> page(List<String[]> videos, int n) {
		int from = Math.min(n * PAGE_SIZE, videos.size());
		return videos.subList(from, Math.min(from + PAGE_SIZE, videos.size()));
	}

	static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
