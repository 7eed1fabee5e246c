package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's content host (www.feed-host.example: JSON feeds and images) and the
 * racing host (racing.example: VirtualEye config, recorded races, match info). The app reaches it
 * as its HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=port), so a request arrives as
 * "GET http://host/path HTTP/1.1"; it answers with the file dataDir/host/path and
 * Cache-Control: max-age=60 (so the app's HTTP cache keeps it), or 404 when there is none.
 */
public class HostServer {

	final HttpServer server_;
	final ExecutorService executor_ = Executors.newCachedThreadPool();
	final File dataDir_;

	HostServer(HttpServer server, File dataDir) {
		server_ = server;
		dataDir_ = dataDir;
	}

	public static HostServer start(int port, File dataDir) {
		try {
			HostServer host = new HostServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0), dataDir);
			host.server_.createContext("/", host::serve);
			host.server_.setExecutor(host.executor_);
			host.server_.start();
			return host;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		server_.stop(0);
		executor_.shutdownNow();
	}

	void serve(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		// absolute form through the proxy; a direct request names its host in the Host header
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host").split(":")[0];
		File file = new File(new File(dataDir_, host), uri.getPath());
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
		exchange.getResponseHeaders().set("Cache-Control", "max-age=60");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	static String contentType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1);
		switch (ext) {
			case "json": return "application/json; charset=utf-8";
			case "xml": return "text/xml; charset=utf-8";
			case "txt": case "csv": return "text/plain; charset=utf-8";
			case "png": return "image/png";
			case "jpg": return "image/jpeg";
			default: return "application/octet-stream";
		}
	}

	public static void main(String[] args) {
		File dataDir = new File(args.length > 1 ? args[1] : "stubs/data");
		start(Integer.parseInt(args[0]), dataDir);
		System.out.println("HostServer on 127.0.0.1:" + args[0] + " serving " + dataDir.getAbsolutePath());
	}

}
