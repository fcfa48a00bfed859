package stubs.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.concurrent.Executors;

/**
 * Stand-in for the outside web services that the code fetches from (the ad server, the wallpaper,
 * app, music and ringtone catalogues): an HTTP proxy on this machine that answers each URL from the
 * file folder/host/path (folder/host/path?query first when the URL has a query), and 404 when
 * there is none. The JVM's http.proxyHost and http.proxyPort point the code's URLs at it.
 */
public class OutsideWeb {
	private final File folder;

	private OutsideWeb(File folder) {
		this.folder = folder;
	}

	/** Starts the proxy on a free port of this machine and points the JVM's HTTP at it. */
	public static void start(File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new OutsideWeb(folder)::answer);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "outside-web");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		System.setProperty("http.nonProxyHosts", "localhost|127.*|10.*|172.*|192.168.*");
	}

	private void answer(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		File file = new File(folder, host + uri.getPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : ""));
		if (!file.isFile())
			file = new File(folder, host + uri.getPath());
		if (!file.isFile() || file.getCanonicalPath().indexOf(folder.getCanonicalPath()) != 0) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		String type = URLConnection.guessContentTypeFromName(file.getName());
		exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
