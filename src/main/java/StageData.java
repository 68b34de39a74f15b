/**
 * The decorations of stages 0 to 4 (stage 5 has none): stage s draws image /<s><i>.png for i
 * below tileCounts[s]; decoration d of stage s is image tileIndexes[s][d] at
 * tilePositions[s][d] = {x, y}, where y scrolls down with the stage's background.
 */
interface StageData {

	/**
	 * A stage loads the image indexes below its count. Stage 3 loads /30.png to /32.png.
	 */
	int[] tileCounts = { 2, 1, 2, 3, 1 };

	int[][] tileIndexes = { { 0, 1 }, { 0, 0 }, { 1, 0, 1 }, { 0, 1, 2 },
			{ 0 } };

	int[][][] tilePositions = { { { 20, -40 }, { 230, -200 } },
			{ { 40, -100 }, { 250, -260 } },
			{ { 10, -60 }, { 150, -180 }, { 260, -300 } },
			{ { 30, -80 }, { 200, -160 }, { 100, -320 } },
			{ { 240, -120 } } };
}
