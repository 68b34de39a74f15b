import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: the first start creates the one GameScreen, shows it and runs its frame loop on a
 * thread of its own. GameScreen clears displayData and displayName when the player quits.
 */
public final class M extends MIDlet {

	static M midlet;

	static Display displayData;

	static String displayName;

	protected void startApp() {
		// A resume keeps the screen and loop that are already there.
		if (displayData != null) {
			return;
		}
		midlet = this;
		// Once this is non-null, later startApp calls count the MIDlet as started.
		displayData = Display.getDisplay(this);
		// getAppProperty gives null when the attribute is absent.
		displayName = getAppProperty("MIDlet-Name");
		GameScreen screen = new GameScreen();
		displayData.setCurrent(screen);
		new Thread(screen).start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
