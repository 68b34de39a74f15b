/*
 * Walks the title screen of one emulated game from its first start through the pages behind each
 * menu entry. The tests share the emulator that start opens once, and JUnit runs them in name
 * order, job01 first; each later test begins from the title (state 2) and ends back on it for the
 * next.
 */
import static org.junit.Assert.*;

import javax.sound.midi.MidiSystem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1, 2, 10, 11 and 15: the start and the title menu's pages. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void job01StartRunsBothSplashesAndTheLoadingBarToTheTitle() throws Exception {
		// connection mode 2 in /qy: net.png, then sp.png, then the bar
		Phone.waitUntil(() -> Phone.getInt("netPhase") == 1);
		Phone.waitUntil(() -> Phone.getInt("netPhase") == 2);
		Phone.waitState(2);
		TileMap bullets = (TileMap) Phone.get("bulletMap");
		for (int row = 0; row < 12; row++) {
			assertEquals(4, bullets.frameCount(row));
		}
		// Frame 3 of row 11 lies at x 24, y 88 of the image and is 8 by 8.
		assertArrayEquals(new int[] { 24, 88, 8, 8 }, bullets.frameAt(11, 3));
	}

	@Test
	public void job02TitleMenuWrapsAndOpensEachEntry() throws Exception {
		Phone.waitState(2);
		// LEFT from entry 0 wraps to entry 5, and key 54 (the digit 6) steps forward from 5 back
		// to 0.
		Phone.press(Phone.LEFT);
		assertEquals(5, Phone.getInt("menuIndex"));
		Phone.press(54);
		assertEquals(0, Phone.getInt("menuIndex"));
		int[] opens = { 52, 11, 10, 3, 103 };
		for (int entry = 1; entry <= 5; entry++) {
			Phone.openEntry(entry);
			Phone.waitState(opens[entry - 1]);
			Phone.press(Phone.RIGHT_SOFT);
		}
		Phone.waitState(2);
	}

	@Test
	public void job10AboutShowsTheTextOfQyAndScrolls() throws Exception {
		Phone.openEntry(4);
		Phone.waitState(3);
		String[] lines = (String[]) Phone.get("pageLines");
		assertEquals(new ConfigLoader("/qy", "n73").readAboutText(), join(lines));
		Phone.press(Phone.DOWN);
		assertTrue(Phone.getInt("scrollOffset") < 0);
		// One UP undoes one DOWN exactly, back to an offset of 0.
		Phone.press(Phone.UP);
		assertEquals(0, Phone.getInt("scrollOffset"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(2);
	}

	@Test
	public void job11SettingsTurnMusicOnAndOff() throws Exception {
		Phone.openEntry(2);
		Phone.waitState(11);
		Phone.press(Phone.LEFT_SOFT);
		assertTrue(GameScreen.musicOn);
		assertNotNull(Phone.get("musicPlayer"));
		// The second press turns music off and drops the player, so job15 starts with music off.
		Phone.press(Phone.LEFT_SOFT);
		assertFalse(GameScreen.musicOn);
		assertNull(Phone.get("musicPlayer"));
		// the track it plays is a MIDI file
		assertEquals(1, MidiSystem.getSequence(getClass().getResourceAsStream("/1.mid"))
				.getTracks().length);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(2);
	}

	@Test
	public void job15TapsInTheBottomCornersActAsSoftKeys() throws Exception {
		Phone.openEntry(2);
		Phone.waitState(11);
		// The tap at (20, 300) turns music on as LEFT_SOFT did in job11, the one at (20, 200)
		// changes nothing, and (200, 300) goes back like RIGHT_SOFT.
		Phone.tap(20, 300);
		assertTrue(GameScreen.musicOn);
		Phone.tap(20, 200);
		assertTrue(GameScreen.musicOn);
		Phone.tap(200, 300);
		Phone.waitState(2);
	}

	private static String join(String[] lines) {
		// ConfigLoader drops the about field's trailing newlines, so the rebuilt text puts a
		// newline between lines and none after the last.
		StringBuilder text = new StringBuilder(lines[0]);
		for (int line = 1; line < lines.length; line++) {
			text.append('\n').append(lines[line]);
		}
		return text.toString();
	}
}
