/*
 * Takes one emulator from the help-page code through the trial's end and two paid purchase steps
 * to a bought game's final screen, with tests run in name order, buy1 first. SmsBilling answers
 * unpaid until buy4 calls setPaid, and savedProgress reads the count straight from the record
 * store.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 9, 3, 14 and 6: the help page's code, the trial's end, the purchase page with the billing
 * stand-in, and a bought game played through its six stages.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void buy1HelpPageCodeTogglesInvincibility() throws Exception {
		Phone.openEntry(3);
		Phone.waitState(10);
		// None of the first eight keys completes the code; the ninth, 53, does, and it keeps the
		// ship's energy at 20 for the rest of the class.
		Phone.press(50, 50, 56, 56, 52, 54, 52, 54);
		assertFalse((Boolean) Phone.get("cheatActivated"));
		Phone.press(53);
		assertTrue((Boolean) Phone.get("cheatActivated"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(2);
	}

	@Test
	public void buy2TrialEndsOnThePurchasePageAfter400Frames() throws Exception {
		Phone.play(0);
		PlayerShip ship = Phone.player();
		// away from under the boss, so that the stage lasts
		Phone.hold(Phone.RIGHT);
		Phone.waitState(100);
		Phone.release(Phone.RIGHT);
		assertEquals(1000, Phone.getInt("idleTicks"));
		// the code made the ship invincible
		assertEquals(20, ship.getEnergy());
		Phone.press(Phone.RIGHT_SOFT);
		// With the trial spent, entry 0 leads straight back to the purchase page.
		Phone.openEntry(0);
		Phone.waitState(100);
	}

	@Test
	public void buy3UnpaidSendFailsAndRetryReturns() throws Exception {
		// Unpaid, SELECT fails to state 102, where LEFT_SOFT retries back to the purchase page,
		// and nothing is saved.
		Phone.press(Phone.SELECT);
		Phone.waitState(102);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitState(100);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitState(102);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(2);
		assertEquals(0, savedProgress());
	}

	@Test
	public void buy4PaidStepsAreSavedAndAtTotalPlayGoesOn() throws Exception {
		SmsBilling.setPaid(true);
		Phone.openEntry(0);
		Phone.waitState(100);
		Phone.press(Phone.SELECT);
		Phone.waitState(101);
		assertEquals(1, savedProgress());
		Phone.press(Phone.SELECT);
		// one step of two: play still stops at the purchase page
		Phone.play(3);
		Phone.waitState(100);
		// LEFT_SOFT on the purchase page also asks for a step; this second one reaches the total,
		// and SELECT then opens character select.
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitState(101);
		assertEquals(2, savedProgress());
		Phone.press(Phone.SELECT);
		Phone.waitState(15);
	}

	@Test
	public void buy5SixStagesLeadToTheFinalScreen() throws Exception {
		// bought: start from the title goes to character select past the trial
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(2);
		Phone.play(2);
		for (int stage = 0; stage < 6; stage++) {
			Phone.waitState(8);
			assertEquals(stage, Phone.getInt("currentStage"));
			PlayerShip ship = Phone.player();
			while (Phone.getInt("state") == 8) {
				// Holding fire 12 frames passes the full charge of 22, reached after 11, so each
				// release fires a charged shot.
				Phone.hold(Phone.SELECT);
				Phone.waitFrames(12);
				Phone.release(Phone.SELECT);
				Phone.waitFrames(1);
			}
			assertEquals(20, ship.getEnergy());
			// Stages 0 to 4 end on state 12 and the last on 13; LEFT_SOFT moves on from each.
			Phone.waitState(stage < 5 ? 12 : 13);
			Phone.press(Phone.LEFT_SOFT);
		}
		Phone.waitState(2);
	}

	@Test
	public void buy6SavedProgressIsReadAtStart() throws Exception {
		final GameScreen[] next = new GameScreen[1];
		// A new GameScreen built on the event thread reads progress back from the store;
		// Phone.screen is pointed at it so that get reads its fields.
		Phone.onPhone(() -> next[0] = new GameScreen());
		Phone.screen = next[0];
		assertEquals(2, ((SaveSlot) Phone.get("saveSlot")).progress);
	}

	private static int savedProgress() throws Exception {
		final int[] progress = new int[1];
		Phone.onPhone(() -> {
			try {
				RecordStore store = RecordStore.openRecordStore("KDYG_1", true);
				// Opening with true creates an empty store when none exists, which counts as
				// progress 0; otherwise byte 0 of record 1 is what SaveSlot.save wrote.
				progress[0] = store.getNumRecords() == 0 ? 0 : store.getRecord(1)[0];
				store.closeRecordStore();
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		return progress[0];
	}
}
