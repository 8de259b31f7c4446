/*
 * Checks the fighter and damage rules directly on the canvas's objects. The MIDlet is started once
 * for the class and left on its menu with no round running, and before each test gameState and
 * round are forced by reflection. Fighter states and health are then set by hand, keys go straight
 * to canvas.keyPressed, and the opponent's punch is applied through the private
 * applyOpponentPunch. Each case's outcome therefore depends only on the states set just before it.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that the match rests on: a boxer's poses and which punches land, on a fight with no
 * game loop, so that no random choice of the opponent's moves a boxer.
 */
public class RulesTest {

	/**
	 * Shared by all tests because the MIDlet starts only once; each test sets the states and
	 * health it needs itself.
	 */
	private static BoxingCanvas canvas;
	private static Fighter player;
	private static Fighter opponent;

	@BeforeClass
	public static void startOnTheMenu() throws Exception {
		canvas = Emulator.start("http://localhost:1/");
		Emulator.waitUntil(() -> Emulator.commands().size() == 3);
		player = Emulator.player(canvas);
		opponent = Emulator.opponent(canvas);
	}

	@Before
	public void fightInRoundThree() throws Exception {
		// gameState is a short field, so the value is boxed as a Short for the reflective set.
		Emulator.set(canvas, "gameState", (short) 2);
		Emulator.set(canvas, "round", 3);
	}

	@Test
	public void prevStateIsKeptForPunchesAndDodgesOnlyFromAGuard() {
		// Setting state 1 first gives prevState a guard to record when the dodge follows.
		player.setState(1);
		player.setState(5);
		assertEquals(1, player.prevState);
		player.setState(2);
		assertEquals("a punch from a dodge keeps the guard before it", 1, player.prevState);
		// A punch lasts four ticks: after three it is still in state 2, and the fourth returns it
		// to prevState.
		for (int tick = 0; tick < 3; tick++) {
			player.tick();
		}
		assertEquals(2, player.getState());
		player.tick();
		assertEquals("after 4 ticks the punch returns to the guard", 1, player.getState());

		player.setState(0);
		assertEquals("a guard records nothing", 1, player.prevState);
		player.setState(3);
		assertEquals(0, player.prevState);
		for (int tick = 0; tick < 4; tick++) {
			player.tick();
		}
		assertEquals(0, player.getState());

		player.setState(2);
		player.setState(3);
		player.setState(5);
		assertEquals("a punch or a dodge over a punch keeps the guard", 0, player.prevState);
	}

	@Test
	public void playerPunchLandsOnTheOtherGuardOrAPunchForFiveInAnyRound() throws Exception {
		// key, the opponent's state, the damage
		int upper = Canvas.KEY_NUM3, lower = Canvas.KEY_NUM6;
		// Each row holds the key, the opponent's state and the expected damage. A punch lands for
		// 5 on the other guard or on a punch and never on a dodge, even though the round is 3
		// here.
		int[][] cases = {
			{upper, 0, 0}, {upper, 1, 5}, {upper, 2, 5}, {upper, 3, 5}, {upper, 5, 0},
			{lower, 0, 5}, {lower, 1, 0}, {lower, 2, 5}, {lower, 3, 5}, {lower, 5, 0}
		};
		for (int[] c : cases) {
			player.setState(0);
			opponent.setState(c[1]);
			opponent.setHealth(100);
			canvas.keyPressed(c[0]);
			assertEquals("key " + c[0] + " on state " + c[1], 100 - c[2], opponent.getHealth());
		}

		// From health 3, a landed 5 would reach -2, but health stops at 0 and gameState becomes 9.
		player.setState(0);
		opponent.setState(1);
		opponent.setHealth(3);
		canvas.keyPressed(upper);
		assertEquals("a knock-out stops at 0", 0, opponent.getHealth());
		assertEquals("and ends the round", 9, Emulator.gameState(canvas));
	}

	@Test
	public void opponentPunchLandsByTheSameRulesWithTheRoundsDamage() throws Exception {
		// the opponent's punch, the player's state, whether it lands
		int[][] cases = {
			{2, 0, 0}, {2, 1, 1}, {2, 2, 1}, {2, 3, 1}, {2, 5, 0},
			{3, 0, 1}, {3, 1, 0}, {3, 2, 1}, {3, 3, 1}, {3, 5, 0}
		};
		for (int[] c : cases) {
			opponent.setState(c[0]);
			player.setState(c[1]);
			player.setHealth(100);
			Emulator.call(canvas, "applyOpponentPunch");
			// The expected health multiplies the landing flag by 10, round 3's damage; for
			// example, row {3, 0, 1} gives 90.
			assertEquals("punch " + c[0] + " on state " + c[1], 100 - c[2] * 10, player.getHealth());
		}

		// The damage for rounds 1 to 5, each checked with a lower punch on a raised guard.
		int[] damage = {5, 8, 10, 12, 15};
		for (int round = 1; round <= 5; round++) {
			Emulator.set(canvas, "round", round);
			opponent.setState(3);
			player.setState(0);
			player.setHealth(100);
			Emulator.call(canvas, "applyOpponentPunch");
			assertEquals("round " + round, 100 - damage[round - 1], player.getHealth());
		}

		opponent.setState(2);
		player.setState(1);
		player.setHealth(3);
		Emulator.call(canvas, "applyOpponentPunch");
		assertEquals(0, player.getHealth());
		assertEquals(9, Emulator.gameState(canvas));
	}

}
