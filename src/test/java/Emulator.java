import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Test helper: starts PocketBoxing in MicroEmulator's headless device, on the tests' own classes,
 * and reads the canvas as the emulator shows it.
 */
final class Emulator {

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Starts the MIDlet with Server-URL set to serverUrl and returns its canvas. */
	static BoxingCanvas start(String serverUrl) throws Exception {
		// The emulator takes Server-URL from a JAD file, so each start writes a fresh temporary
		// one.
		File jad = File.createTempFile("pocketboxing", ".jad");
		jad.deleteOnExit();
		try (FileWriter out = new FileWriter(jad)) {
			out.write("Server-URL: " + serverUrl + "\n");
		}
		// --usesystemclassloader runs the MIDlet on the tests' own classes. Without it, the cast
		// below and the reflective reads of GameMenu would meet another loader's copy of those
		// classes.
		Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad.getPath(), "PocketBoxing"});
		// Fails after 10 s if the MIDlet or its canvas has not appeared.
		waitUntil(() -> MIDletBridge.getCurrentMIDlet() instanceof PocketBoxing
				&& display().getCurrent() instanceof BoxingCanvas);
		return (BoxingCanvas) display().getCurrent();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** A copy of the current screen's commands, which the game's threads change. */
	private static List<?> commandUIs() {
		// The cast expects the emulator to hold the commands in a Vector.
		return new ArrayList<Object>((Vector<?>) display().getCurrentUI().getCommandsUI());
	}

	/** The labels of the commands that the current screen offers. */
	static List<String> commands() {
		List<String> labels = new ArrayList<String>();
		for (Object ui : commandUIs()) {
			labels.add(((CommandUI) ui).getCommand().getLabel());
		}
		// Sorted, so tests compare against alphabetical lists whatever order the screen added the
		// commands in.
		java.util.Collections.sort(labels);
		return labels;
	}

	/** Chooses a command as the player does. */
	static void command(String label) {
		for (Object ui : commandUIs()) {
			Command command = ((CommandUI) ui).getCommand();
			if (command.getLabel().equals(label)) {
				display().commandAction(command, display().getCurrent());
				return;
			}
		}
		throw new AssertionError("no command " + label + " in " + commands());
	}

	/** Presses a keypad key and waits until the emulator has delivered it. */
	static void key(int keyCode) throws InterruptedException {
		display().keyPressed(keyCode);
		final CountDownLatch done = new CountDownLatch(1);
		// callSerially runs after the events queued before it, so the latch opens only once the
		// key press has been handled.
		display().getDisplay().callSerially(done::countDown);
		// The result of await is not checked: after 2 s the test goes on either way.
		done.await(2, TimeUnit.SECONDS);
	}

	/** The strings that the canvas draws now. */
	static List<String> texts(BoxingCanvas canvas) {
		final List<String> texts = new ArrayList<String>();
		// Only drawString records anything; the other overridden calls do nothing, so no real
		// drawing happens.
		canvas.paint(new Graphics() {
			public void setColor(int rgb) { }
			public void setFont(Font font) { }
			public void fillRect(int x, int y, int width, int height) { }
			public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) { }
			public void drawImage(Image image, int x, int y, int anchor) { }
			public void drawString(String text, int x, int y, int anchor) {
				texts.add(text);
			}
		});
		return texts;
	}

	static void waitUntil(Condition condition) throws Exception {
		waitUntil(condition, 10000);
	}

	static void waitUntil(Condition condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// Polls every 10 ms. An exception from the condition ends the wait at once instead of
		// being retried.
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}

	/** Reads a private field of the game, on an object or, for a class, a static one. */
	static Object get(Object target, String name) throws Exception {
		return field(target, name).get(target);
	}

	static void set(Object target, String name, Object value) throws Exception {
		field(target, name).set(target, value);
	}

	static void call(Object target, String name) throws Exception {
		// Finds only parameterless methods declared on the object's own class, not inherited ones.
		Method method = target.getClass().getDeclaredMethod(name);
		method.setAccessible(true);
		method.invoke(target);
	}

	private static Field field(Object target, String name) throws Exception {
		// For a static field, Field.get and set ignore the object, so passing the Class itself
		// works.
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	static int gameState(BoxingCanvas canvas) throws Exception {
		// gameState is a short, which reflection boxes as Short.
		return ((Short) get(canvas, "gameState")).intValue();
	}

	static Fighter player(BoxingCanvas canvas) throws Exception {
		return (Fighter) get(canvas, "player");
	}

	static Fighter opponent(BoxingCanvas canvas) throws Exception {
		return (Fighter) get(canvas, "opponent");
	}

}
