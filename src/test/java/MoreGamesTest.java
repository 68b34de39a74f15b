import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** Job 12: more games, no -> title, yes -> visit the portal and close (a JVM of its own). */
public class MoreGamesTest {

	@Test
	public void yesVisitsThePortalAndCloses() throws Exception {
		// the headless emulator reports a platformRequest's URL as a message
		Vector<String> messages = new Vector<String>();
		// The listener is added before the emulator starts, so it catches every message from the
		// start.
		Message.addListener((level, title, text, error) -> messages.add(text));
		Phone.start();
		Phone.openEntry(1);
		Phone.waitState(52);
		// Right soft answers no. The page is then opened again to answer yes.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.openEntry(1);
		Phone.waitState(52);
		assertSame(M.midlet, MIDletBridge.getCurrentMIDlet());
		Phone.hold(Phone.LEFT_SOFT);
		Phone.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != M.midlet);
		assertTrue(messages.toString().contains("http://portal.example/go"));
	}
}
