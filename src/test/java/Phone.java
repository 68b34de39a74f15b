import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet M in MicroEmulator's headless emulator, once a JVM, and drives the
 * GameScreen it shows as the phone does: each call runs on the emulator's event thread, between
 * two frames, while the game's own thread runs the frames.
 */
final class Phone {

	/**
	 * Soft and arrow keys use negative codes. Digit keys start at 48 for the 0 key.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2,
			LEFT = -3, RIGHT = -4, KEY0 = 48;

	static GameScreen screen;

	static Display display;

	static void start() throws Exception {
		// RMS in memory gives each JVM an empty store. The 320x240 device matches the ship's
		// bounds.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory",
				"--resizableDevice", "320", "240", "M" });
		// Waits until startApp has set the display and shown the screen.
		waitUntil(() -> M.displayData != null && M.displayData.getCurrent() != null);
		display = M.displayData;
		screen = (GameScreen) display.getCurrent();
	}

	/** Runs the action on the event thread and waits for it. */
	static void onPhone(final Runnable action) throws Exception {
		// This is an array so the lambda can set it. callSerially returns at once, so the flag is
		// polled.
		final boolean[] done = new boolean[1];
		display.callSerially(() -> {
			action.run();
			done[0] = true;
		});
		waitUntil(() -> done[0]);
	}

	static void hold(int key) throws Exception {
		onPhone(() -> screen.keyPressed(key));
	}

	static void release(int key) throws Exception {
		onPhone(() -> screen.keyReleased(key));
	}

	static void press(int... keys) throws Exception {
		for (int key : keys) {
			hold(key);
			release(key);
		}
	}

	static void tap(int x, int y) throws Exception {
		onPhone(() -> screen.pointerPressed(x, y));
	}

	/** Reads a field of GameScreen, to assert on. */
	static Object get(String name) throws Exception {
		Field field = GameScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(screen);
	}

	static int getInt(String name) throws Exception {
		return ((Number) get(name)).intValue();
	}

	static PlayerShip player() throws Exception {
		return (PlayerShip) get("player");
	}

	static Boss boss() throws Exception {
		return (Boss) get("boss");
	}

	/** Whether a live entry of GameScreen's shot or bullet slots has one of the types. */
	static boolean alive(String slots, int... types) throws Exception {
		// Fields are found by name, e.g. shotAlive and shotType.
		boolean[] alive = (boolean[]) get(slots + "Alive");
		int[] type = (int[]) get(slots + "Type");
		for (int slot = 0; slot < alive.length; slot++) {
			for (int wanted : types) {
				if (alive[slot] && type[slot] == wanted) {
					return true;
				}
			}
		}
		return false;
	}

	/** Polls the condition, with a generous time-out. */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Waits up to 90 seconds. A failed check throws AssertionError with "timed out".
		long end = System.currentTimeMillis() + 90000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static void waitState(int state) throws Exception {
		waitUntil(() -> getInt("state") == state);
	}

	/** Waits for that many frames of play, or for play to end. */
	static void waitFrames(int frames) throws Exception {
		int end = getInt("frameTick") + frames;
		// State 8 is play. Leaving it ends the wait early, so callers must check the state.
		waitUntil(() -> getInt("frameTick") >= end || getInt("state") != 8);
	}

	/** From the title menu, opens entry index. */
	static void openEntry(int index) throws Exception {
		waitState(2);
		// Only right is pressed, so reaching an index depends on the menu wrapping.
		while (getInt("menuIndex") != index) {
			press(RIGHT);
		}
		press(SELECT);
	}

	/** From the title menu or the purchase result, through character select to play. */
	static void play(int character) throws Exception {
		if (getInt("state") == 2) {
			openEntry(0);
		}
		waitState(15);
		// selectedCharacter counts from 1, and characterIndex from 0.
		while (getInt("selectedCharacter") != character + 1) {
			press(RIGHT);
		}
		press(SELECT);
		waitState(8);
		assertEquals(character, getInt("characterIndex"));
	}
}
