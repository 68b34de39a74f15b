import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player's ship. It moves while a direction key is held, fires by itself, charges while fire
 * is held and lets the charged shot go on release, and drops bombs. Its shots live in GameScreen's
 * shot slots: type characterIndex for a normal shot, 10 + characterIndex for the charged shot
 * and 20 + characterIndex for the bomb's sprites.
 */
final class PlayerShip {

	private static final int SPEED = 6;

	private static final int HALF_SIZE = 12;

	private static final int FULL_CHARGE = 22;

	/**
	 * Static, so Boss can aim without holding the ship. Each new ship resets both.
	 */
	private static int x;

	private static int y;

	private int characterIndex;

	private Image shipImage;

	private Image shotImage;

	private int energy = 20;

	private int lives = 3;

	private int charge;

	private int step;

	private int reload;

	PlayerShip(int characterIndex) {
		this.characterIndex = characterIndex;
		shipImage = GameScreen.loadImage(new StringBuffer().append("/ship_")
				.append(characterIndex).append(".png").toString());
		shotImage = GameScreen.loadImage(new StringBuffer().append("/shot_")
				.append(characterIndex).append(".png").toString());
		x = 160;
		y = 200;
	}

	static int getX() {
		return x;
	}

	static int getY() {
		return y;
	}

	void update() {
		// The game ends here rather than in hit(), which runs while drawGame still needs the ship.
		if (energy == 0) {
			GameScreen.resetGame();
			return;
		}
		if (GameScreen.keyUpHeld) {
			y -= SPEED;
		}
		if (GameScreen.keyDownHeld) {
			y += SPEED;
		}
		if (GameScreen.keyLeftHeld) {
			x -= SPEED;
		}
		if (GameScreen.keyRightHeld) {
			x += SPEED;
		}
		// Keeps the centre 12 pixels inside 320x240: x 12 to 308, y 12 to 228.
		x = Math.max(HALF_SIZE, Math.min(320 - HALF_SIZE, x));
		y = Math.max(HALF_SIZE, Math.min(240 - HALF_SIZE, y));
		step++;
		if (GameScreen.keyFireHeld) {
			if (charge < FULL_CHARGE) {
				// Rising by 2 from 0, a full charge takes 11 held frames and stops at 22.
				charge += 2;
			}
		} else {
			// The charged shot fires only on the first frame after release. A shorter hold fires
			// nothing.
			if (isCharged()) {
				GameScreen.spawnShot(10 + characterIndex, 0, -48, x, y
						- HALF_SIZE);
			}
			charge = 0;
		}
		reload++;
		if (reload == 3) {
			reload = 0;
			GameScreen.spawnShot(characterIndex, 0, -64, x, y - HALF_SIZE);
		}
	}

	void draw(Graphics graphics) {
		graphics.drawImage(shipImage, x, y, 3);
	}

	/**
	 * Draws one shot centred on (shotX, shotY): kind 0 normal, 1 charged; frame 0 or 1.
	 */
	void drawShot(int shotX, int shotY, int kind, int frame) {
		// Frames are 16x24 in one row. Charged frame 1 starts at x (1*2+1)*16 = 48.
		GameScreen.drawSprite(shotImage, ((kind << 1) + frame) * 16, 0, 16, 24,
				shotX - 8, shotY - 12, 20);
	}

	void dropBomb() {
		if (lives > 0) {
			lives--;
			GameScreen.clearBullets();
			step = 0;
			GameScreen.spawnShot(20 + characterIndex, 0, -16, x - 40, y - 40);
			GameScreen.spawnShot(20 + characterIndex, 0, -16, x, y - 70);
			GameScreen.spawnShot(20 + characterIndex, 0, -16, x + 40, y - 40);
		}
	}

	void hit() {
		// Each hit costs 4 of 20, so five hits end the game.
		energy = Math.max(0, energy - 4);
	}

	int getEnergy() {
		return energy;
	}

	int getLives() {
		return lives;
	}

	boolean isCharged() {
		return charge >= FULL_CHARGE;
	}

	int getChargeHeight() {
		return charge;
	}

	int getStep() {
		return step;
	}
}
