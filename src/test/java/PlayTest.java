/*
 * Plays one game in a single emulator, with the tests run in name order and each taking over the
 * state the last one left: play1 enters play with character 1, play2 to play5 each end in play
 * (state 8), and play6 waits for the game to end. No help-page code is entered in this JVM, so
 * enemy bullets drain energy.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 3 to 5, 7, 8 and 15 in play, within the trial's 400 frames: one game from character
 * select until the ship's energy runs out.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void play1StartDuringTheTrialOpensCharacterSelect() throws Exception {
		Phone.openEntry(0);
		Phone.waitState(15);
		// selectedCharacter runs 1 to 4 and wraps both ways; it is one more than the character
		// index that Phone.play checks.
		Phone.press(Phone.LEFT);
		assertEquals(4, Phone.getInt("selectedCharacter"));
		Phone.press(Phone.RIGHT);
		assertEquals(1, Phone.getInt("selectedCharacter"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(2);
		Phone.play(1);
		assertEquals(0, Phone.getInt("currentStage"));
	}

	@Test
	public void play2ShipFiresChargesBombsAndHurtsTheBoss() throws Exception {
		PlayerShip ship = Phone.player();
		Boss boss = Phone.boss();
		// the boss fires only once its entrance is over
		Phone.waitUntil(() -> Phone.alive("bullet", 0, 1));
		assertEquals(20, boss.getIntro());
		// normal shots by themselves, and they hurt the boss above
		Phone.waitUntil(() -> boss.getHealth() < boss.getMaxHealth());
		// Character 1's normal shots have type 1.
		assertTrue(Phone.alive("shot", 1));
		// a full charge, let go, fires the charged shot
		Phone.hold(Phone.SELECT);
		Phone.waitUntil(ship::isCharged);
		// Charge climbs 2 a frame from 0 and stops at 22, so it lands on 22 exactly; letting go
		// fires type 10 + 1.
		assertEquals(22, ship.getChargeHeight());
		Phone.release(Phone.SELECT);
		Phone.waitUntil(() -> Phone.alive("shot", 11));
		assertEquals(0, ship.getChargeHeight());
		// a bomb is spent, clears the enemy bullets and sends out its sprites
		final boolean[] bullets = new boolean[2];
		// Both checks and the key run in one event-thread call, so no frame can spawn a bullet
		// between them.
		Phone.onPhone(() -> {
			try {
				bullets[0] = Phone.alive("bullet", 0, 1);
				Phone.screen.keyPressed(Phone.KEY0);
				bullets[1] = Phone.alive("bullet", 0, 1);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		assertTrue(bullets[0] && !bullets[1]);
		assertEquals(2, ship.getLives());
		assertTrue(Phone.alive("shot", 21));
	}

	@Test
	public void play3ShipMovesWithinTheScreen() throws Exception {
		Phone.hold(Phone.RIGHT);
		Phone.hold(Phone.UP);
		// At 6 pixels a frame, 40 frames carry the ship from (160, 200) to the clamps at 320 - 12
		// = 308 and 12.
		Phone.waitFrames(40);
		assertEquals(308, PlayerShip.getX());
		assertEquals(12, PlayerShip.getY());
		Phone.release(Phone.RIGHT);
		Phone.release(Phone.UP);
		// The digit keys 4 and 8 (codes 52 and 56) move the ship left and down, as the assertion
		// shows.
		Phone.hold(52);
		Phone.hold(56);
		Phone.waitFrames(4);
		Phone.release(52);
		Phone.release(56);
		assertTrue(PlayerShip.getX() < 308 && PlayerShip.getY() > 12);
	}

	@Test
	public void play4InGameMenuOpensItsPagesAndGoesBack() throws Exception {
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitState(9);
		Phone.press(Phone.UP);
		assertEquals(3, Phone.getInt("optionIndex"));
		Phone.press(Phone.DOWN);
		assertEquals(0, Phone.getInt("optionIndex"));
		// Option 0 returns to play, so LEFT_SOFT reopens the menu; option 2's LEFT_SOFT turns
		// music on, which play5 needs.
		int[] opens = { 8, 10, 11, 51 };
		for (int option = 0; option < 4; option++) {
			while (Phone.getInt("optionIndex") != option) {
				Phone.press(Phone.DOWN);
			}
			Phone.press(Phone.SELECT);
			Phone.waitState(opens[option]);
			if (option == 0 || option == 2) {
				// back to play, or music on in the settings
				Phone.press(Phone.LEFT_SOFT);
			}
			if (option != 0) {
				Phone.press(Phone.RIGHT_SOFT);
			}
			Phone.waitState(9);
		}
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(8);
	}

	@Test
	public void play5PauseByHideNotifyOrRightSoftOrTap() throws Exception {
		// hideNotify pauses and drops the music player that play4 turned on.
		Phone.onPhone(() -> Phone.screen.hideNotify());
		assertTrue((Boolean) Phone.get("paused"));
		assertNull(Phone.get("musicPlayer"));
		Phone.press(Phone.LEFT_SOFT);
		assertTrue((Boolean) Phone.get("paused"));
		// Only RIGHT_SOFT ends this pause; it brings the music back and leads to the in-game menu.
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse((Boolean) Phone.get("paused"));
		assertNotNull(Phone.get("musicPlayer"));
		Phone.waitState(9);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(8);
		// A tap at (200, 300) toggles the pause both ways.
		Phone.tap(200, 300);
		assertTrue((Boolean) Phone.get("paused"));
		Phone.tap(200, 300);
		assertFalse((Boolean) Phone.get("paused"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(8);
	}

	@Test
	public void play6EnergyRunningOutEndsTheGame() throws Exception {
		PlayerShip ship = Phone.player();
		// Each hit takes 4 of the 20 energy; at 0 the ship's next update resets the game to the
		// title and clears the player field.
		Phone.waitUntil(() -> ship.getEnergy() < 20);
		Phone.waitState(2);
		assertEquals(0, ship.getEnergy());
		assertNull(Phone.player());
	}
}
