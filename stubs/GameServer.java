import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's web server, which is not part of this project: it answers every GET
 * with the TEXT it was started with, as plain text. Run as: java stubs/GameServer.java PORT TEXT
 */
final class GameServer {

	public static void main(String[] args) throws Exception {
		final byte[] text = args[1].getBytes("UTF-8");
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			if ("GET".equals(exchange.getRequestMethod())) {
				exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
				exchange.sendResponseHeaders(200, text.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(text);
				}
			} else {
				exchange.sendResponseHeaders(405, -1);
			}
			exchange.close();
		});
		server.start();
		System.out.println("game server stand-in on http://localhost:" + args[0] + "/");
	}

}
