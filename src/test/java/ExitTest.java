import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 13: exit, no -> title, yes -> 53, whose right soft closes (a JVM of its own). */
public class ExitTest {

	@Test
	public void yesThenCloseEndsTheGame() throws Exception {
		Phone.start();
		Phone.openEntry(5);
		Phone.waitState(103);
		// Right soft answers no and goes back to the title.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.openEntry(5);
		Phone.waitState(103);
		// Left soft answers yes.
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitState(53);
		Phone.hold(Phone.RIGHT_SOFT);
		Phone.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != M.midlet);
		assertFalse((Boolean) Phone.get("running"));
		assertNull(M.displayData);
	}
}
