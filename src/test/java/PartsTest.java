/*
 * Checks ConfigLoader on the n73 section of /qy and how PathFinder rounds.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The settings that /qy gives, and the aim of homing bullets. */
public class PartsTest {

	@Test
	public void configLoaderReadsTheModelsSectionOfQy() {
		ConfigLoader loader = new ConfigLoader("/qy", "n73");
		// No getter returns field 0, the purchase text, so it is cut from the indices, whose ends
		// are inclusive.
		String purchase = loader.configText.substring(loader.startIndices[0],
				loader.endIndices[0] + 1);
		assertTrue(purchase.startsWith("本游戏可免费试玩。n"));
		assertTrue(purchase.endsWith("按返回键离开。"));
		assertTrue(loader.isTimeLimited());
		// Only the integer quotient is checked, so 4 / 2 and 5 / 2 would both pass.
		assertEquals(2, loader.getDifficultyNumerator() / loader.getDifficultyDivisor());
		assertFalse(loader.isUnlockedAll());
		assertEquals(2, loader.getConnectionMode());
		String about = loader.readAboutText();
		assertTrue(about.startsWith("竖版射击游戏\n"));
		assertTrue(about.endsWith("版本 1.0.0"));
	}

	@Test
	public void findPathAimsAtTheTargetAtAboutTheSpeed() {
		assertArrayEquals(new int[] { 0, 32 }, PathFinder.findPath(100, 50, 100, 150, 4));
		assertArrayEquals(new int[] { -32, 0 }, PathFinder.findPath(100, 50, 10, 50, 4));
		// The length is 50: 30 * 32 / 50 = 19.2 rounds to 19, and -40 * 32 / 50 = -25.6 rounds to
		// -26.
		assertArrayEquals(new int[] { 19, -26 }, PathFinder.findPath(0, 0, 30, -40, 4));
		// on the start point: straight down, no division by zero
		assertArrayEquals(new int[] { 0, 32 }, PathFinder.findPath(70, 70, 70, 70, 4));
	}
}
