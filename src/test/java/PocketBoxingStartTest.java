import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The start job: MicroEmulator starts PocketBoxing, which shows its menu.
 */
public class PocketBoxingStartTest {

	@Test
	public void startShowsTheMenu() throws Exception {
		// nothing listens on port 1, so the game stays offline on its menu
		BoxingCanvas canvas = Emulator.start("http://localhost:1/");
		// The menu is ready once all three of its commands are present.
		Emulator.waitUntil(() -> Emulator.commands().size() == 3);

		assertEquals(0, Emulator.gameState(canvas));
		assertEquals(Arrays.asList("Keluar", "Lainnya", "Mulai"), Emulator.commands());
		// The menu's title as the canvas draws it.
		assertTrue(Emulator.texts(canvas).contains("PERMAINAN TINJU v1.0"));
	}

}
