import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

/**
 * The game server's answer at start-up: the text shows on round 1's intro. A resume fetches
 * again but starts no match over a fight.
 */
public class GameMenuServerTest {

	@Test
	public void answerStartsRoundOneWithTheServerText() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		final AtomicInteger requests = new AtomicInteger();
		server.createContext("/", exchange -> {
			// The first answer is "Lawan siap" and every later one "Lawan siap lagi", so the
			// resume's fetch can be told apart.
			byte[] text = ("Lawan siap" + (requests.incrementAndGet() > 1 ? " lagi" : "")).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, text.length);
			exchange.getResponseBody().write(text);
			exchange.close();
		});
		server.start();
		try {
			BoxingCanvas canvas = Emulator.start("http://localhost:" + server.getAddress().getPort() + "/");
			// State 1 is the round intro, where the server text is drawn.
			Emulator.waitUntil(() -> Emulator.gameState(canvas) == 1);

			List<String> texts = Emulator.texts(canvas);
			assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Round 1", "Kamu Siap?", "Lawan siap")));
			Emulator.waitUntil(() -> Emulator.gameState(canvas) == 2);
			assertEquals(Arrays.asList("Kembali", "Pause"), Emulator.commands());

			// a resume mid-fight fetches again, but the fight goes on paused
			MIDletBridge.getMIDletAccess().pauseApp();
			MIDletBridge.getMIDletAccess().startApp();
			Emulator.waitUntil(() -> "Lawan siap lagi".equals(Emulator.get(canvas, "serverText")));
			// Gives the second answer time to change the game state, which the next line checks it
			// did not.
			Thread.sleep(200);
			assertEquals(2, Emulator.gameState(canvas));
			assertTrue(Emulator.texts(canvas).contains("Pause!"));
		} finally {
			server.stop(0);
		}
	}

}
