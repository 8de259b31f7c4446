/*
 * Plays whole matches through the emulator's display, as a player would: before each test the
 * MIDlet is started through Emulator.start, and the tests then choose commands and press keypad
 * keys. Results are read back from the strings the canvas draws, the command labels it offers, and
 * its private gameState and fighters. The server URL points at a port with no listener, so the
 * start-up fetch fails and the game waits on its menu instead of starting round 1 by itself. Most
 * checks wait with a timeout because the game's own threads move the fighters, while fixed sleeps
 * check that nothing moves once the fight is stopped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.Message;

/**
 * The jobs of the match, played through PocketBoxing as MicroEmulator runs it, offline.
 */
public class MatchTest {

	// nothing listens on port 1
	private static final String SERVER_URL = "http://localhost:1/";
	/**
	 * The command labels, sorted as Emulator.commands returns them, that the menu offers and that
	 * a running fight offers.
	 */
	private static final List<String> MENU = Arrays.asList("Keluar", "Lainnya", "Mulai");
	private static final List<String> FIGHT = Arrays.asList("Kembali", "Pause");

	private BoxingCanvas canvas;

	@Before
	public void startOnTheMenu() throws Exception {
		canvas = Emulator.start(SERVER_URL);
		// Waiting for exactly the menu's commands makes sure the screen is ready before a test
		// chooses one.
		Emulator.waitUntil(() -> Emulator.commands().equals(MENU));
	}

	/**
	 * Starts round 1 from the menu and returns once gameState reaches 2, the running fight; state
	 * 1 is the round intro drawn before it.
	 */
	private void fight() throws Exception {
		Emulator.command("Mulai");
		Emulator.waitUntil(() -> Emulator.gameState(canvas) == 2);
	}

	/** Punches until one lands, whatever the opponent does. */
	private void landPunch() throws Exception {
		final Fighter opponent = Emulator.opponent(canvas);
		// The health is taken before any punch, because a drop below it is the only sign that a
		// punch landed.
		final int health = opponent.getHealth();
		Emulator.waitUntil(() -> {
			int state = Emulator.player(canvas).getState();
			// While the player is mid-punch, in state 2 or 3, no key is taken, so the loop only
			// waits; once health has dropped, the wait ends.
			if (opponent.getHealth() < health || state == 2 || state == 3) {
				return opponent.getHealth() < health;
			}
			// State 5 is a dodge that no punch reaches, so no key is pressed then. A guard in
			// state 0 is answered with KEY_NUM6 and any other state with KEY_NUM3, the pairs that
			// RulesTest shows to land.
			if (opponent.getState() != 5) {
				Emulator.key(opponent.getState() == 0 ? Canvas.KEY_NUM6 : Canvas.KEY_NUM3);
			}
			return false;
		});
	}

	@Test
	public void mulaiShowsTheIntroThenTheFight() throws Exception {
		long start = System.currentTimeMillis();
		Emulator.command("Mulai");
		// Right after the command the intro is drawn, and no command is offered while it shows.
		assertTrue(Emulator.texts(canvas).containsAll(Arrays.asList("Round 1", "Kamu Siap?")));
		assertEquals(0, Emulator.commands().size());

		Emulator.waitUntil(() -> Emulator.gameState(canvas) == 2);
		// The intro is expected to last at least 1400 ms before the fight begins.
		assertTrue(System.currentTimeMillis() - start >= 1400);
		assertEquals(FIGHT, Emulator.commands());
		// the player starts in a dodge, which no punch reaches
		assertTrue(Emulator.texts(canvas).containsAll(Arrays.asList("Kamu:100", "Komp:100")));
	}

	@Test
	public void keysMoveThePlayer() throws Exception {
		fight();
		Fighter player = Emulator.player(canvas);
		// The fight opens in state 5. The asserts below trace key 2 to state 0, key 4 to 5, key 5
		// to 1, key 3 to a punch in state 2 and key 6 to a punch in state 3.
		Emulator.key(Canvas.KEY_NUM1);
		assertEquals("no dodge from a dodge", 5, player.getState());
		Emulator.key(Canvas.KEY_NUM2);
		assertEquals(0, player.getState());
		Emulator.key(Canvas.KEY_NUM4);
		assertEquals(5, player.getState());
		Emulator.key(Canvas.KEY_NUM5);
		assertEquals(1, player.getState());
		Emulator.key(Canvas.KEY_NUM3);
		assertEquals(2, player.getState());
		Emulator.key(Canvas.KEY_NUM2);
		assertEquals("no input while punching", 2, player.getState());
		// The punch returns to the guard it started from, here state 1, within a second.
		Emulator.waitUntil(() -> player.getState() == 1, 1000);
		Emulator.key(Canvas.KEY_NUM6);
		assertEquals(3, player.getState());
		Emulator.waitUntil(() -> player.getState() == 1, 1000);

		// After Pause, keys no longer change the player's state.
		Emulator.command("Pause");
		Emulator.key(Canvas.KEY_NUM2);
		assertEquals("no input while paused", 1, player.getState());
	}

	@Test
	public void opponentPunchesBackWithTheRoundsDamage() throws Exception {
		fight();
		Emulator.key(Canvas.KEY_NUM2);
		// a guard up is open to the opponent's lower punch, 5 in round 1
		Emulator.waitUntil(() -> Emulator.player(canvas).getHealth() < 100);
		assertEquals(95, Emulator.player(canvas).getHealth());
	}

	@Test
	public void wonRoundCarriesTheHealthIntoTheNext() throws Exception {
		fight();
		// With health 1, the first punch that lands, worth 5 in round 1, is a knock-out.
		Emulator.opponent(canvas).setHealth(1);
		landPunch();
		// the opponent leaves the screen once the round is scored
		Emulator.waitUntil(() -> Emulator.opponent(canvas).getState() == 9);
		assertTrue(Emulator.texts(canvas).containsAll(Arrays.asList("Round 1", "Kamu Menang!")));
		int leftover = Emulator.player(canvas).getHealth();

		Emulator.waitUntil(() -> Emulator.gameState(canvas) == 1);
		assertTrue(Emulator.texts(canvas).contains("Round 2"));
		// The next round adds 100 to the player's leftover health, while the opponent starts again
		// at 100; for example, 95 left gives 195.
		assertEquals(100 + leftover, Emulator.player(canvas).getHealth());
		assertEquals(100, Emulator.opponent(canvas).getHealth());
	}

	@Test
	public void lostRoundReturnsToTheMenu() throws Exception {
		fight();
		// With health 1, raising the guard with KEY_NUM2 leaves the player open to the opponent's
		// lower punch, so the next one that lands loses the round.
		Emulator.player(canvas).setHealth(1);
		Emulator.key(Canvas.KEY_NUM2);
		Emulator.waitUntil(() -> Emulator.texts(canvas).contains("Kamu Kalah!"));
		Emulator.waitUntil(() -> Emulator.commands().equals(MENU));
		assertEquals(0, Emulator.gameState(canvas));
	}

	@Test
	public void winningRoundFiveWinsTheMatch() throws Exception {
		fight();
		// Round 5 makes this knock-out the last round, so a win here ends the match and returns to
		// the menu.
		Emulator.set(canvas, "round", 5);
		Emulator.opponent(canvas).setHealth(1);
		landPunch();
		Emulator.waitUntil(() -> Emulator.texts(canvas).contains("Kamulah Pemenangnya!!"));
		Emulator.waitUntil(() -> Emulator.commands().equals(MENU));
		assertEquals(0, Emulator.gameState(canvas));
	}

	@Test
	public void pauseStopsTheFightAndLanjutkanGoesOn() throws Exception {
		fight();
		Fighter player = Emulator.player(canvas);
		Emulator.key(Canvas.KEY_NUM3);
		Emulator.command("Pause");
		assertEquals(Arrays.asList("Kembali", "Lanjutkan"), Emulator.commands());
		assertTrue(Emulator.texts(canvas).contains("Pause!"));
		// The sleep gives the game loop time to move the punch on, if it were still running.
		Thread.sleep(600);
		assertEquals("the punch stands still", 2, player.getState());

		Emulator.command("Lanjutkan");
		assertEquals(FIGHT, Emulator.commands());
		// back to the guard up that the round's dodge came from
		Emulator.waitUntil(() -> player.getState() == 0, 1000);
		assertFalse(Emulator.texts(canvas).contains("Pause!"));
	}

	@Test
	public void kembaliReturnsToTheMenu() throws Exception {
		fight();
		// Starting a punch first shows whether the game loop stops with the return to the menu:
		// the player stays in state 2.
		Emulator.key(Canvas.KEY_NUM3);
		Emulator.command("Kembali");
		assertEquals(MENU, Emulator.commands());
		assertEquals(0, Emulator.gameState(canvas));
		Thread.sleep(600);
		assertEquals("the fight stopped mid-punch", 2, Emulator.player(canvas).getState());
	}

	@Test
	public void keluarDestroysTheMidlet() throws Exception {
		Emulator.command("Keluar");
		// Once the MIDlet is destroyed, the emulator's Launcher becomes the current MIDlet.
		Emulator.waitUntil(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
	}

	@Test
	public void lainnyaHandsTheServerUrlToThePlatform() throws Exception {
		final List<String> messages = new ArrayList<String>();
		// The listener records each message text the emulator reports; choosing the command must
		// produce one that holds the server URL.
		Message.addListener((level, title, text, throwable) -> messages.add(text));
		Emulator.command("Lainnya");
		Emulator.waitUntil(() -> messages.toString().contains(SERVER_URL));
	}

	@Test
	public void hideAndShowKeepsTheFightPaused() throws Exception {
		fight();
		// Pausing and resuming the MIDlet mid-fight brings it back paused, offering Lanjutkan in
		// place of Pause.
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		assertEquals(Arrays.asList("Kembali", "Lanjutkan"), Emulator.commands());
		assertTrue(Emulator.texts(canvas).contains("Pause!"));
	}

}
