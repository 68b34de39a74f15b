import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The stage's boss: it comes down during its 20-frame entrance, then circles and fires.
 */
final class Boss {

	/**
	 * The bullet kinds that each stage fires, one volley of each in turn.
	 */
	private static final int[][] KINDS = { { 0, 1 }, { 2, -2, 3 },
			{ 4, -3, 5 }, { 6, -5, 11 }, { 12, -2, 13 }, { 14, -5, 15, -3 } };

	private int stage;

	private Image image;

	private int x = 160;

	private int y = -20;

	private int intro;

	private int phase;

	private int health;

	private int maxHealth;

	Boss(int stage) {
		this.stage = stage;
		image = GameScreen.loadImage(new StringBuffer().append("/boss_")
				.append(stage).append(".png").toString());
		// Stage 0 has 30 health and stage 5 has 80.
		maxHealth = 30 + 10 * stage;
		health = maxHealth;
	}

	int getIntro() {
		return intro;
	}

	/**
	 * The image is a strip of five 35x28 frames, which drawFrame steps through.
	 */
	void draw(Graphics graphics) {
		GameScreen.drawFrame(graphics, image, GameScreen.frameTick, x, y);
	}

	boolean hits(int shotX, int shotY) {
		return Math.abs(shotX - x) <= 17 && Math.abs(shotY - y) <= 14;
	}

	void damage(int amount) {
		// A beaten boss gives no more score, so stageCleared is set only once.
		if (health == 0) {
			return;
		}
		health = Math.max(0, health - amount);
		GameScreen.addScore(amount);
		if (health == 0) {
			GameScreen.stageCleared = true;
		}
	}

	int getHealth() {
		return health;
	}

	int getMaxHealth() {
		return maxHealth;
	}

	void update() {
		// phase runs 0 to 39, so both wave tables need 40 entries.
		phase = (phase + 1) % 40;
		x = 160 + GameScreen.waveOffsetsX[phase];
		// During the entrance the circle's centre comes down 4 pixels a frame to y 60.
		y = 60 - ((20 - intro) << 2) + GameScreen.waveOffsetsY[phase];
		if (intro < 20) {
			intro++;
			return;
		}
		// Stage 0 fires every 12 frames and stage 5 every 7. stage must stay within the six rows
		// of KINDS.
		int interval = 12 - stage;
		if (GameScreen.frameTick % interval != 0) {
			return;
		}
		int[] kinds = KINDS[stage];
		int kind = kinds[GameScreen.frameTick / interval % kinds.length];
		// A fan of bullets: the middle one flies at the ship, the others spread out around it.
		int[] aim = PathFinder.findPath(x, y + 14, PlayerShip.getX(),
				PlayerShip.getY(), 3 + stage / 2);
		// Stage 0 fires 3 bullets and stage 5 fires 7. Each index step adds 8, which is one pixel
		// a frame.
		int spread = 1 + stage / 2;
		for (int index = -spread; index <= spread; index++) {
			// Java's remainder keeps the sign, so jitter is -3 to 3.
			int jitter = index == 0 ? 0 : GameScreen.random.nextInt() % 4;
			GameScreen.spawnBullet(kind, x, y + 14, aim[0] + (index << 3)
					+ jitter, aim[1]);
		}
	}
}
