import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

/**
 * The game server's error path: the menu stays, and the game fetches no more.
 */
public class GameMenuOfflineTest {

	@Test
	public void failedFetchKeepsTheMenuAndResumeFetchesNoMore() throws Exception {
		int port;
		// The port is free at the moment it is taken and released here, so the game's first fetch
		// finds nothing listening.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		BoxingCanvas canvas = Emulator.start("http://localhost:" + port + "/");
		// online turns false only after the first fetch has failed.
		Emulator.waitUntil(() -> !(Boolean) Emulator.get(GameMenu.class, "online"));

		// a server comes up at the URL; a resume must not ask it
		final AtomicInteger requests = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			MIDletBridge.getMIDletAccess().pauseApp();
			MIDletBridge.getMIDletAccess().startApp();
			// A fetch that never happens gives no event to wait for, so the resume gets 1 s to
			// make one.
			Thread.sleep(1000);

			assertEquals(0, requests.get());
			assertEquals(0, Emulator.gameState(canvas));
			assertEquals(Arrays.asList("Keluar", "Lainnya", "Mulai"), Emulator.commands());
		} finally {
			server.stop(0);
		}
	}

}
