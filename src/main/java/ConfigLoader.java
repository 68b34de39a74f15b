import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the settings text (UTF-8) and finds, in the section headed [model], one field a line
 * after its "name=", in this order: the purchase text, trial (1 on), the numerator and the
 * divisor of the number of purchase steps, unlocked-all (1 on), the connection mode, and last
 * the about text, which runs over the lines left to the end of the section.
 */
final class ConfigLoader {

	private static final int TRIAL = 1;

	private static final int NUMERATOR = 2;

	private static final int DIVISOR = 3;

	private static final int UNLOCKED = 4;

	private static final int CONNECTION = 5;

	private static final int ABOUT = 6;

	String configText;

	int[] startIndices = new int[ABOUT + 1];

	int[] endIndices = new int[ABOUT + 1];

	ConfigLoader(String path, String model) {
		try {
			InputStream in = getClass().getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int b = in.read(); b != -1; b = in.read()) {
				out.write(b);
			}
			in.close();
			configText = new String(out.toByteArray(), "UTF-8");
		} catch (IOException ex) {
			throw new RuntimeException(ex.toString());
		}
		// When the section is absent, position is -1, which indexOf reads as 0, so the fields come
		// from the top of the text.
		int position = configText.indexOf(new StringBuffer().append('[')
				.append(model).append(']').toString());
		// The section stops at the newline before the next header, or at the end of the text.
		int sectionEnd = configText.indexOf("\n[", position);
		if (sectionEnd < 0) {
			sectionEnd = configText.length();
		}
		// Both ends are inclusive.
		for (int field = 0; field <= ABOUT; field++) {
			// Field names are never checked. A value starts past the first '=' after the previous
			// value's line, so only the order counts.
			startIndices[field] = configText.indexOf('=', position) + 1;
			position = field == ABOUT ? sectionEnd : configText.indexOf('\n',
					startIndices[field]);
			endIndices[field] = position - 1;
		}
		// Drops the blank lines before the next header from the about text.
		while (configText.charAt(endIndices[ABOUT]) == '\n') {
			endIndices[ABOUT]--;
		}
	}

	private String field(int index) {
		return configText.substring(startIndices[index], endIndices[index] + 1);
	}

	private int number(int index) {
		// Spaces or other characters around the digits make parseInt throw NumberFormatException.
		return Integer.parseInt(field(index));
	}

	String readAboutText() {
		return field(ABOUT);
	}

	boolean isTimeLimited() {
		return number(TRIAL) == 1;
	}

	int getDifficultyNumerator() {
		return number(NUMERATOR);
	}

	int getDifficultyDivisor() {
		return number(DIVISOR);
	}

	boolean isUnlockedAll() {
		return number(UNLOCKED) == 1;
	}

	int getConnectionMode() {
		return number(CONNECTION);
	}
}
