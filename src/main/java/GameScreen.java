/*
 * Runs the whole game as one full-screen canvas: a state machine on the static state number, where
 * paint draws the current screen and also performs transitions and step-by-step loading, and the
 * key handlers change state or set held-key flags. run repaints about every 100 ms and, on the
 * next pass, carries out requests raised by keys: opening the website, quitting, or a billing
 * send. Normal flow is start-up screens (1), title menu (2), character select (15), stage loading
 * (14), play (8), then stage clear (12) or the ending (13). Player shots and enemy bullets live in
 * fixed-size static parallel arrays that other classes fill through spawnShot and spawnBullet, and
 * drawGame moves and collides them each frame. Images are loaded lazily per screen and released
 * with System.gc when leaving it, so most image fields may be null at any time.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Runnable so the same object drives its own frame loop in run; StageData supplies the per-stage
 * tile tables read in stage loading and drawGame.
 */
public final class GameScreen extends Canvas implements StageData, Runnable {

	/**
	 * Screen opened by title menu item 5; 103 is the exit confirmation, whose left soft key leads
	 * on to state 53.
	 */
	private int returnState = 103;

	/**
	 * Set by hideNotify or the right soft key in play; while true, paint draws only the pause
	 * screen and keyPressed ignores every key but the right soft key, which clears it and restarts
	 * music.
	 */
	private boolean paused;

	/**
	 * Purchase page state (100), entered when saved progress is below its total: from the title
	 * menu, when play time runs out in drawGame, and on retry after a failed send.
	 */
	private int defaultState;

	/**
	 * Holds purchase progress and total; progress is read from the record store in the constructor
	 * and incremented and saved by run after a successful send.
	 */
	private SaveSlot saveSlot;

	private byte difficulty;

	/**
	 * Set during key handling and consumed by run on its next pass, so the platform request, quit
	 * or billing send runs on the loop thread rather than inside the key event.
	 */
	private boolean exitRequested;

	/**
	 * Counts drawTextPage calls; its value mod 10 makes the scroll triangle blink.
	 */
	private int frameCounter;

	/**
	 * Vertical shift in pixels of scrolled text pages: 0 at the top, otherwise negative, changed
	 * in font-height steps by scrollPage and reset to 0 when a page opens.
	 */
	private int scrollOffset;

	private Image triangleImage;

	private static Font bodyFont;

	/**
	 * Lines of the help or about page, shared by states 3 and 10 and replaced each time one of
	 * those pages opens.
	 */
	private static String[] pageLines;

	private String gameName;

	private String aboutText;

	/**
	 * When the loader reports this, progress is set to total so the purchase page is never
	 * reached.
	 */
	private boolean unlockedAll;

	/**
	 * Picks the start-up screens of state 1: 0 goes straight to the loading bar and is then
	 * changed to 100, 1 shows one image first, 2 shows two; any other value keeps repeating the
	 * first image.
	 */
	private int connectionMode;

	/**
	 * Graphics of the paint in progress, stored at the start of every paint so the static
	 * drawSprite can draw for callers that hold no Graphics.
	 */
	private static Graphics currentGraphics;

	static Random random;

	private static Boss boss;

	private static PlayerShip player;

	/**
	 * Gates bullet-to-player collision in drawGame; set true whenever a stage starts.
	 */
	private boolean hittable = true;

	/**
	 * Game frame counter, advanced once per drawGame call with advance set; its low bits pick
	 * animation frames and pace piercing-shot damage.
	 */
	static int frameTick;

	/**
	 * Current screen, read by paint, keyPressed, keyReleased, run and hideNotify. The negative
	 * values -2 and -15 are one-frame transitions that paint turns into states 2 and 15.
	 */
	private static int state;

	/**
	 * Screen before the last setState, so help (10) and music (11) return to whichever menu opened
	 * them. Direct assignments to state leave it unchanged.
	 */
	private static int previousState;

	/**
	 * Highest score reached since start, raised by addScore.
	 */
	private static int bestScore;

	/**
	 * Highlighted row of the in-game menu, 0 to 3, wrapping at both ends.
	 */
	private int optionIndex;

	/**
	 * Plain in-game menu image; migFrame2 is its highlighted copy of the same size, both holding
	 * four rows stacked vertically.
	 */
	private Image migFrame1;

	private Image migFrame2;

	private Image pointImage;

	/**
	 * Two-row strip: the top half is drawn as the empty bar, the bottom half as the fill; bossBar
	 * uses the same layout.
	 */
	private Image energyBar;

	private Image bossBar;

	private Image charHead;

	private static Image bombIcon;

	private Image energyIcon;

	/**
	 * One head per stage index 0 to 5, loaded during stage loading and drawn beside the boss bar.
	 */
	private Image[] bossHeads;

	private static Image[] stageTiles;

	/**
	 * Tile scroll: starts at 480 each stage so tiles first sit at their listed positions, grows by
	 * 2 per frame and wraps to 0 on reaching 780.
	 */
	private int bgScroll;

	/**
	 * When true, the title menu's start item goes to character select while idleTicks is below
	 * idleLimit, even if progress is below total.
	 */
	private boolean timeLimited;

	/**
	 * Counts drawGame calls, capped at 1000. Once it reaches idleLimit it is pinned at 1000, so
	 * each later call sends play to the purchase page while progress is below total.
	 */
	private int idleTicks;

	/**
	 * Traced with waveOffsetsY, entries trace a loop of radius 10 pixels: index 0 is (10, 0), 8 is
	 * (0, -10), 16 is (-10, 0), 24 is (0, 10), and 32 is back at (10, 0); the last 8 entries
	 * repeat the first 8.
	 */
	static final int[] waveOffsetsX = { 10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6,
			-7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7,
			8, 9, 10, 10, 10, 9, 8, 7, 6, 3, 2 };

	static final int[] waveOffsetsY = { 0, -2, -3, -6, -7, -8, -9, -10, -10,
			-10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10, 10, 9, 8,
			7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10 };

	private static Image titleImage;

	private static Image arrowImage;

	private static Image menuImage;

	/**
	 * Title menu item, 0 to 5, wrapping: start, website and exit, music, help, about, exit
	 * confirmation.
	 */
	private int menuIndex;

	private static Image stageBackground;

	private static Image arcImage;

	private static Image numberImage;

	/**
	 * Chosen character as 0 to 3 (selectedCharacter minus 1); picks the ship, head, bomb icon and
	 * shot tile file.
	 */
	private int characterIndex;

	private static int score;

	/**
	 * Player shots in 30 parallel slots. Positions are pixels times 8, velocities are eighths of a
	 * pixel per frame, and the type picks damage and sprite in drawGame.
	 */
	private static boolean[] shotAlive;

	private static int[] shotX;

	private static int[] shotY;

	private static int[] shotVx;

	private static int[] shotVy;

	private static int[] shotType;

	private static int[] shotAge;

	/**
	 * Number of drawGame calls allowed before play is sent to the purchase page; 400 calls at the
	 * loop's 100 ms pace is about 40 seconds.
	 */
	private int idleLimit;

	/**
	 * Cloud layer scroll, 0 to 158 in steps of 2, wrapping at 160 to match the 160-pixel spacing
	 * of the two background copies.
	 */
	private int cloudOffset;

	/**
	 * Held-key flags, set in keyPressed and cleared in keyReleased during play, and cleared
	 * together whenever the in-game menu opens or a stage starts.
	 */
	static boolean keyUpHeld;

	static boolean keyDownHeld;

	static boolean keyLeftHeld;

	static boolean keyRightHeld;

	static boolean keyFireHeld;

	/**
	 * Enemy bullets in 100 slots with the same fixed-point layout as shots; the age drives the
	 * delayed aiming of type -5.
	 */
	private static boolean[] bulletAlive;

	private static int[] bulletType;

	private static int[] bulletX;

	private static int[] bulletY;

	private static int[] bulletVx;

	private static int[] bulletVy;

	private static int[] bulletAge;

	/**
	 * Start-up sub-phase of state 1: 0 and 1 each show a full-screen image for a run of frames, 2
	 * is the loading bar.
	 */
	private byte netPhase;

	/**
	 * Frames spent in the current start-up sub-phase, reset to 0 when a phase ends and incremented
	 * after every state 1 paint.
	 */
	private int phaseTimer;

	/**
	 * Stage loading progress: grows by 5 per frame in state 14, so the cases at multiples of 5
	 * each run once and the stage starts when it passes 64, after 13 frames.
	 */
	private int stageTimer;

	/**
	 * Frames since the title menu selection last moved; 0 hides the item for one frame and its
	 * value mod 4 blinks the arrows.
	 */
	private int menuAnimTick;

	private static Image loadingImage;

	/**
	 * Stage 0 to 5: character select sets 0 and each clear adds 1. Stages below 5 scroll tiles;
	 * stage 5 shows one fixed background and its clear leads to the ending.
	 */
	private static int currentStage;

	private int stageRound;

	/**
	 * Checked after each advanced frame in drawGame to end the stage; cleared when stage loading
	 * finishes.
	 */
	static boolean stageCleared;

	/**
	 * Keeps run looping; cleared only when the player quits from state 53.
	 */
	private boolean running;

	private static Image splashImage;

	/**
	 * Three stars: starLayer (0 to 3) sets the fall speed, starX and starY the position in pixels.
	 */
	private int[] starLayer;

	private int[] starX;

	private int[] starY;

	/**
	 * Character codes of the sequence's digits, which equal the key codes 48 to 57 that
	 * normalizeKey returns for the number keys.
	 */
	private static final byte[] cheatCode;

	/**
	 * Position reached in cheatCode by keys released on the help page.
	 */
	private int cheatIndex;

	/**
	 * When true, enemy bullets that touch the player vanish without calling player.hit.
	 */
	private boolean cheatActivated;

	/**
	 * Frames left of the blue flash on the help page after the code toggles the cheat.
	 */
	private int cheatTimer;

	/**
	 * Shot sprites of the chosen character, loaded per stage; bulletMap is loaded once during
	 * start-up and clearCache does not drop it.
	 */
	private static TileMap shotMap;

	private static TileMap bulletMap;

	/**
	 * Index 0 is drawn on stage clear, 2 on the ending, and 1 as the confirm label on both.
	 */
	private Image[] dialogImages;

	/**
	 * Shared by the start-up bar and the stage-loading bar, loaded lazily and freed when each bar
	 * finishes.
	 */
	private Image loadBackground;

	private int keyTranslated;

	/**
	 * Line count from the last wrapText call; drawTextPage and scrollPage use it for the scroll
	 * limit.
	 */
	private static int lineCount;

	private Image loadingSprite;

	/**
	 * Only index 0 is used, as the shared menu backdrop.
	 */
	private Image[] backgrounds;

	private Image exitImage;

	/**
	 * Opened with platformRequest when the player confirms the website on states 52 or 53.
	 */
	private String websiteUrl;

	private static Player musicPlayer;

	/**
	 * Music switch toggled on screen 11; playMusic does nothing while it is false.
	 */
	public static boolean musicOn;

	private String helpMessage;

	/**
	 * Number of the looping track, played from the resource "/<track>.mid".
	 */
	private static int musicTrack;

	/**
	 * Character select portraits, slots 1 to 4 only: large ones in a row, the small one overlaid
	 * on the chosen slot.
	 */
	private Image[] selectIconsLarge;

	private Image[] selectIconsSmall;

	/**
	 * Chosen portrait, 1 to 4, wrapping at both ends.
	 */
	private int selectedCharacter;

	static {
		bodyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		frameTick = 0;
		previousState = 0;
		state = 0;
		bestScore = 0;
		score = 0;
		// Sizes 30 and 100 are repeated as literal loop bounds in drawGame, spawnShot,
		// spawnBullet, clearBullets and stage loading, so a size change must update them all.
		shotAlive = new boolean[30];
		shotX = new int[30];
		shotY = new int[30];
		shotVx = new int[30];
		shotVy = new int[30];
		shotType = new int[30];
		shotAge = new int[30];
		keyUpHeld = false;
		keyDownHeld = false;
		keyLeftHeld = false;
		keyRightHeld = false;
		keyFireHeld = false;
		bulletAlive = new boolean[100];
		bulletType = new int[100];
		bulletX = new int[100];
		bulletY = new int[100];
		bulletVx = new int[100];
		bulletVy = new int[100];
		bulletAge = new int[100];
		// Character select overwrites this with 0 before the first stage loads.
		currentStage = 1;
		stageCleared = false;
		// Turns each digit into its character code so keyReleased can compare it directly with
		// normalized key codes.
		String text = "228846465";
		cheatCode = new byte[text.length()];
		for (int index = 0; index < text.length(); index++) {
			cheatCode[index] = ((byte) text.charAt(index));
		}
		musicTrack = 1;
	}

	/**
	 * Draws the purchase page: text lines scrolled by scrollOffset, a blinking down marker while
	 * more text lies below, and a progress/total line; the x and y arguments are not read.
	 */
	private void drawTextPage(Graphics graphics, int x, int y, String[] lines,
			int progress, int total) {
		frameCounter++;
		graphics.setColor(0);
		// The drawing throughout the class assumes a 320 by 240 area. Anchor 17 is TOP|HCENTER, 36
		// BOTTOM|LEFT, 40 BOTTOM|RIGHT, 20 TOP|LEFT, 24 TOP|RIGHT and 3 the centre.
		graphics.fillRect(0, 0, 320, 240);
		graphics.setColor(16777215);
		for (int line = 0; line < lines.length; line++) {
			graphics.drawString(lines[line], 160, 10 + scrollOffset + line
					* bodyFont.getHeight(), 17);
		}
		if (triangleImage == null) {
			try {
				triangleImage = Image.createImage("/triangle.png");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		graphics.setClip(0, 0, 320, 240);
		// The marker shows while the page can still scroll down, on 6 of every 10 frames
		// (frameCounter mod 10 from 4 to 9).
		if ((scrollOffset > -(lineCount * bodyFont.getHeight() - 120))
				&& (frameCounter % 10 > 3)) {
			graphics.drawImage(triangleImage, 305, 180, 24);
		}
		graphics.drawLine(0, 185, 320, 185);
		graphics
				.drawString(new StringBuffer().append(progress)
						.append("/").append(total).toString(), 160, 190, 17);
		graphics.drawLine(0, 210, 320, 210);
		graphics.drawString("确定", 3, 237, 36);
		graphics.drawString("返回", 317, 237, 40);
	}

	/**
	 * Up (-1 or 2) and down (-2 or 8) move one font line. The offset stays between 0 and
	 * -(lineCount*lineHeight - 120), so the last lines stop 120 pixels down the screen.
	 */
	private void scrollPage(int key) {
		if ((matches(key, -1)) || (matches(key, 50))) {
			if (scrollOffset < 0) {
				scrollOffset += bodyFont.getHeight();
			}
		}
		if ((matches(key, -2)) || (matches(key, 56))) {
			// With a 12-pixel font and 20 lines the limit is -(240 - 120) = -120, so ten presses
			// reach the bottom.
			if (scrollOffset > -(lineCount * bodyFont.getHeight() - 120)) {
				scrollOffset -= bodyFont.getHeight();
			}
		}
	}

	private static boolean matches(int a, int b) {
		return a == b;
	}

	/**
	 * Returns null on failure, so callers check for null before drawing.
	 */
	private static Image loadImageOrNull(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception ex) {
			System.out.println(new StringBuffer().append(
					"Not find Image ").append(path).toString());
		}
		return null;
	}

	GameScreen() {
		defaultState = 100;
		idleLimit = 400;
		netPhase = 0;
		phaseTimer = 0;
		stageTimer = 0;
		menuAnimTick = 0;
		stageRound = 0;
		running = true;
		starLayer = new int[3];
		starX = new int[3];
		starY = new int[3];
		cheatIndex = 0;
		cheatActivated = false;
		cheatTimer = 0;
		websiteUrl = "http://portal.example/go";
		helpMessage = "操作方法：\n左软键：确定/菜单选项\n右软键：返回/取消\n方向键上/2键：向上移动\n方向键下/8键：向下移动\n方向键左/4键：向左移动\n方向键右/6键：向右移动\n确认键/5键：按住“蓄力”\n0键：放保险";
		bossHeads = new Image[6];
		selectIconsLarge = new Image[5];
		selectIconsSmall = new Image[5];
		selectedCharacter = 1;
		setFullScreenMode(true);
		random = new Random();
		// Reads the game's configuration; names, about text, difficulty, unlock flag and
		// connection mode all come from it.
		ConfigLoader loader = new ConfigLoader("/qy", "n73");
		timeLimited = loader.isTimeLimited();
		// Takes the first configured entry, endIndices[0] inclusive, hence the +1.
		gameName = loader.configText.substring(loader.startIndices[0],
				loader.endIndices[0] + 1);
		aboutText = loader.readAboutText();
		difficulty = (byte) (loader.getDifficultyNumerator() / loader
				.getDifficultyDivisor());
		RecordStore store = null;
		try {
			// The record read here is discarded and any failure ignored.
			store = RecordStore.openRecordStore("buytime", false);
			store.getRecord(1);
			store.closeRecordStore();
		} catch (Exception ex) {
			// empty catch block
		}
		backgrounds = new Image[3];
		backgrounds[0] = loadImageOrNull("/bj.png");
		loadingSprite = loadImageOrNull("/lod2.png");
		loadBackground = loadImageOrNull("/bw7_02.png");
		dialogImages = new Image[3];
		dialogImages[0] = loadImageOrNull("/rwwc.png");
		dialogImages[1] = loadImageOrNull("/sure.png");
		dialogImages[2] = loadImageOrNull("/win.png");
		// Start-up screens run first; paint moves on from state 1.
		state = 1;
		unlockedAll = loader.isUnlockedAll();
		connectionMode = loader.getConnectionMode();
		saveSlot = new SaveSlot("KDYG_1", difficulty,
				(byte) defaultState, wrapText(gameName, 310, bodyFont, 'n'));
		SaveSlot slot = saveSlot;
		try {
			// The first byte of record 1 is the saved progress; a missing store leaves progress 0.
			store = RecordStore.openRecordStore(slot.recordName, false);
			slot.progress = store.getRecord(1)[0];
			store.closeRecordStore();
		} catch (RecordStoreException ex) {
			slot.progress = 0;
		}
		if (unlockedAll) {
			saveSlot.progress = saveSlot.total;
		}
		netPhase = 0;
		phaseTimer = 0;
		loadImageOrNull("/key0.png");
		// Returns at once while musicOn is false.
		playMusic(musicTrack);
	}

	/**
	 * Every screen change that should be undone by a back key goes through here so previousState
	 * is kept.
	 */
	private static final void setState(int newState) {
		previousState = state;
		state = newState;
	}

	/**
	 * Frame loop: handles pending requests, then paints synchronously so paint's own state changes
	 * also happen on this thread.
	 */
	public final void run() {
		while (running) {
			if ((state == 52) && (exitRequested)) {
				exitRequested = false;
				try {
					M.midlet.platformRequest(websiteUrl);
				} catch (Exception ex) {
					// empty catch block
				}
				M.midlet.notifyDestroyed();
			}
			if ((state == 53) && (exitRequested)) {
				exitRequested = false;
				try {
					M.midlet.platformRequest(websiteUrl);
				} catch (Exception ex) {
					// empty catch block
				}
				M.midlet.notifyDestroyed();
			}
			// The purchase page's request asks the billing for one purchase step.
			if ((state == 100) && (exitRequested)) {
				exitRequested = false;
				if (SmsBilling.send()) {
					saveSlot.progress++;
					saveSlot.save();
					setState(101);
				} else {
					setState(102);
				}
			}
			long startTime = System.currentTimeMillis();
			repaint();
			serviceRepaints();
			long elapsed = System.currentTimeMillis() - startTime;
			// Keeps a 100 ms frame: a 30 ms paint is followed by 70 ms of sleep, a 120 ms paint by
			// only a yield.
			if (elapsed < 100L) {
				try {
					Thread.sleep(100L - elapsed);
				} catch (Exception ex) {
					// empty catch block
				}
			} else {
				Thread.yield();
			}
		}
	}

	protected final void hideNotify() {
		// Pauses when the canvas is hidden, except on the two exit screens. During play it also
		// opens the in-game menu, so resuming lands there instead of live play.
		if ((!paused) && (state != 53) && (state != 52)) {
			paused = !paused;
			if (state == 8) {
				openGameMenu();
			}
			stopMusic();
		}
	}

	/**
	 * State -2 makes the next paint reload the title images and show the title menu.
	 */
	static void resetGame() {
		setState(-2);
		clearCache();
	}

	/**
	 * Drops stage-only data so the next stage or the title screen has memory; bulletMap stays
	 * because only start-up loads it.
	 */
	private static void clearCache() {
		player = null;
		boss = null;
		stageBackground = null;
		splashImage = null;
		shotMap = null;
		stageTiles = null;
		System.gc();
	}

	private void openGameMenu() {
		// Clearing held keys matters because keyReleased ignores direction keys outside play, so a
		// key let go in the menu would otherwise keep the ship moving.
		keyUpHeld = false;
		keyDownHeld = false;
		keyLeftHeld = false;
		keyRightHeld = false;
		keyFireHeld = false;
		setState(9);
		optionIndex = 0;
	}

	/**
	 * Touch zones near the bottom left act as the left soft key and near x 170 to 240 as the right
	 * one; a tap at x below 40 with y from 261 to 289 sends both the left soft key and 48, the
	 * bomb key.
	 */
	public final void pointerPressed(int x, int y) {
		if ((x > 0) && (x < 40) && (y > 255) && (y < 320)) {
			keyPressed(-6);
		} else {
			if ((x > 170) && (x < 240) && (y > 255) && (y < 320)) {
				keyPressed(-7);
			}
		}
		if ((x > 0) && (x < 40) && (y > 260) && (y < 290)) {
			keyPressed(48);
		}
	}

	/**
	 * Maps a raw key to the codes the handlers test: -1 to -4 for up, down, left, right, -5
	 * select, -6 and -7 the soft keys, 48 to 57, 42 and 35 for the keypad.
	 */
	private int normalizeKey(int key) {
		// Taking the absolute value lets negative device codes such as -6 or -20 reach the
		// positive cases below.
		this.keyTranslated = Math.abs(key);
		int original = this.keyTranslated;
		try {
			// getGameAction may reject a code; the catch then keeps the absolute value.
			switch (getGameAction(key)) {
			case Canvas.UP:
				this.keyTranslated = -1;
				break;

			case Canvas.LEFT:
				this.keyTranslated = -3;
				break;

			case Canvas.RIGHT:
				this.keyTranslated = -4;
				break;

			case Canvas.DOWN:
				this.keyTranslated = -2;
				break;
			}
		} catch (Exception ex) {
			// empty catch block
		}
		// positive select and soft key codes become the negative ones
		switch (this.keyTranslated) {
		case 5:
		case 8:
		case 20:
			this.keyTranslated = -5;
			break;

		case 6:
		case 21:
			this.keyTranslated = -6;
			break;

		case 7:
		case 22:
			this.keyTranslated = -7;
		}

		// letter keys of QWERTY handsets act as the digit keys
		switch (original) {
		case Canvas.KEY_POUND:
		case 106:
			this.keyTranslated = 35;
			break;

		case Canvas.KEY_STAR:
		case 117:
			this.keyTranslated = 42;
			break;

		case Canvas.KEY_NUM0:
		case 109:
			this.keyTranslated = 48;
			break;

		case Canvas.KEY_NUM1:
		case 114:
			this.keyTranslated = 49;
			break;

		case Canvas.KEY_NUM2:
		case 116:
			this.keyTranslated = 50;
			break;

		case Canvas.KEY_NUM3:
		case 121:
			this.keyTranslated = 51;
			break;

		case Canvas.KEY_NUM4:
		case 102:
			this.keyTranslated = 52;
			break;

		case Canvas.KEY_NUM5:
		case 103:
			this.keyTranslated = 53;
			break;

		case Canvas.KEY_NUM6:
		case 104:
			this.keyTranslated = 54;
			break;

		case Canvas.KEY_NUM7:
		case 118:
			this.keyTranslated = 55;
			break;

		case Canvas.KEY_NUM8:
		case 98:
			this.keyTranslated = 56;
			break;

		case Canvas.KEY_NUM9:
		case 110:
			this.keyTranslated = 57;
		}

		return this.keyTranslated;
	}

	protected final void keyPressed(int key) {
		int action = normalizeKey(key);
		// While paused only the right soft key does anything: it resumes and restarts music.
		if (paused) {
			if (matches(action, -7)) {
				paused = !paused;
				playMusic(musicTrack);
			}
			return;
		}

		switch (state) {
		case 2: {
			int cmd = action;
			GameScreen game = this;
			switch (cmd) {
			case -6:
			case -5:
			case 53:
				// Select on the title menu item; each choice drops the title image first.
				switch (game.menuIndex) {
				case 0:
					titleImage = null;
					game.backgrounds[0] = null;
					// Worked cases: progress at total goes to character select; progress below
					// total goes to the purchase page unless timeLimited is set and idleTicks is
					// still under idleLimit, which also goes to character select.
					if (game.saveSlot.progress >= game.saveSlot.total) {
						setState(-15);
						releaseTitleImages();
					}
					if ((game.timeLimited) && (game.idleTicks < game.idleLimit)) {
						setState(-15);
						releaseTitleImages();
					} else if (game.saveSlot.progress < game.saveSlot.total) {
						setState(game.defaultState);
					}
					break;

				case 1:
					titleImage = null;
					setState(52);
					break;

				case 2:
					titleImage = null;
					game.backgrounds[0] = loadImageOrNull("/bj.png");
					setState(11);
					break;

				case 3:
					titleImage = null;
					game.backgrounds[0] = loadImageOrNull("/bj.png");
					pageLines = wrapText(game.helpMessage, 285, bodyFont, '\n');
					game.scrollOffset = 0;
					setState(10);
					break;

				case 4:
					titleImage = null;
					game.backgrounds[0] = loadImageOrNull("/bj.png");
					pageLines = wrapText(game.aboutText, 285, bodyFont, '\n');
					game.scrollOffset = 0;
					setState(3);
					break;

				case 5:
					titleImage = null;
					game.backgrounds[0] = loadImageOrNull("/bj.png");
					setState(game.returnState);
				}
				break;

			// Right and left move the selection through 0 to 5 with wraparound; zeroing
			// menuAnimTick restarts the item flash.
			case -4:
			case 54:
				if (game.menuIndex == 5) {
					game.menuIndex = 0;
				} else {
					game.menuIndex += 1;
				}
				game.menuAnimTick = 0;
				break;

			case -3:
			case 52:
				if (game.menuIndex == 0) {
					game.menuIndex = 5;
				} else {
					game.menuIndex -= 1;
				}
				game.menuAnimTick = 0;
				break;
			}
			break;
		}

		case 3:
			scrollPage(action);
			switch (action) {
			case -7:
				setState(2);
			}
			break;

		case 8:
			// Play: soft keys pause or open the menu, the others only set held flags that the ship
			// reads, and 48 drops a bomb at once.
			switch (action) {
			case -7:
				// The same steps as hideNotify, so a paused game resumes into the in-game menu.
				if (!paused) {
					paused = !paused;
					if (state == 8) {
						openGameMenu();
					}
					stopMusic();
				}
				break;

			case -6:
				openGameMenu();
				break;

			case -5:
			case 53:
				keyFireHeld = true;
				break;

			case -4:
			case 54:
				keyRightHeld = true;
				break;

			case -3:
			case 52:
				keyLeftHeld = true;
				break;

			case -2:
			case 56:
				keyDownHeld = true;
				break;

			case -1:
			case 50:
				keyUpHeld = true;
				break;

			case 48:
				player.dropBomb();
			}
			break;

		case 9:
			switch (action) {
			case -7:
				setState(8);
				break;

			case -6:
			case -5:
			case 53:
				switch (optionIndex) {
				case 0:
					// Resume drops the menu backdrop before returning to play.
					backgrounds[0] = null;
					setState(8);
					break;

				case 1:
					pageLines = wrapText(helpMessage, 285, bodyFont, '\n');
					scrollOffset = 0;
					// previousState is now 9, so back on the help page returns to this menu.
					setState(10);
					break;

				case 2:
					setState(11);
					break;

				case 3:
					// Assigned directly so previousState stays as before the menu opened.
					state = 51;
				}
				break;

			case -2:
			case 56:
				if (optionIndex < 3) {
					optionIndex++;
				} else {
					optionIndex = 0;
				}
				break;

			case -1:
			case 50:
				if (optionIndex > 0) {
					optionIndex--;
				} else {
					optionIndex = 3;
				}
				break;
			}
			break;

		case 10:
			// Scrolls and returns; the cheat sequence is tracked on key release instead.
			scrollPage(action);
			switch (action) {
			case -7:
				setState(previousState);
			}
			break;

		case 11:
			switch (action) {
			case -7:
				setState(previousState);
				break;

			case -6:
				// The toggle applies at once: off stops the player, on starts the track again.
				musicOn = !musicOn;
				if (!musicOn) {
					stopMusic();
				} else {
					playMusic(musicTrack);
				}
			}
			break;

		case 12:
			switch (action) {
			case -6:
				// Stage clear: after stage 5 go to the ending, otherwise load the next stage from
				// a fresh bar.
				if (currentStage >= 5) {
					setState(13);
				} else {
					currentStage += 1;
					stageTimer = 0;
					setState(14);
				}
			}
			break;

		case 13:
			switch (action) {
			case -6:
				setState(-2);
			}
			break;

		case 15:
			switch (action) {
			case -7:
				// Leaving character select frees the portraits; drawCharSelect reloads any that
				// are null.
				for (int slot = 1; slot < selectIconsLarge.length; slot++) {
					if (selectIconsLarge[slot] != null) {
						this.selectIconsLarge[slot] = null;
					}
				}
				for (int slot = 1; slot < selectIconsSmall.length; slot++) {
					if (selectIconsSmall[slot] != null) {
						this.selectIconsSmall[slot] = null;
					}
				}
				setState(-2);
				System.gc();
				break;

			case -6:
			case -5:
			case 53:
				for (int slot = 1; slot < selectIconsLarge.length; slot++) {
					if (selectIconsLarge[slot] != null) {
						this.selectIconsLarge[slot] = null;
					}
				}
				for (int slot = 1; slot < selectIconsSmall.length; slot++) {
					if (selectIconsSmall[slot] != null) {
						this.selectIconsSmall[slot] = null;
					}
				}

				// Starting a run resets the stage to 0 and the score to 0 and opens stage loading.
				characterIndex = selectedCharacter - 1;
				stageTimer = 0;
				currentStage = 0;
				score = 0;
				setState(14);
				System.gc();
				break;

			case -4:
			case 54:
				selectedCharacter += 1;
				if (selectedCharacter > 4) {
					selectedCharacter = 1;
				}
				break;

			case -3:
			case 52:
				selectedCharacter -= 1;
				if (selectedCharacter <= 0) {
					selectedCharacter = 4;
				}
				break;
			}
			break;

		case 50:
			break;

		case 51:
			switch (action) {
			case -7:
				state = 9;
				break;

			case -6:
				backgrounds[0] = null;
				resetGame();
				break;
			}
			break;

		case 52:
			// Raw codes 21 and 22 already turn into -6 and -7 in normalizeKey; either way left
			// soft key flags the website request for run and right soft key returns to the title.
			if ((matches(action, -6)) || (matches(action, -21))
					|| (matches(action, 21))) {
				exitRequested = true;
			}
			if ((!matches(action, -7)) && (!matches(action, -22))
					&& (!matches(action, 22)))
				break;
			exitImage = null;
			titleImage = loadImage("/title.png");
			System.gc();
			menuImage = loadImage("/menu.png");
			arrowImage = loadImage("/arrow.png");
			menuIndex = 0;
			setState(2);
			break;

		case 53:
			if ((matches(action, -6)) || (matches(action, -21))
					|| (matches(action, 21))) {
				exitRequested = true;
			}
			if ((!matches(action, -7)) && (!matches(action, -22))
					&& (!matches(action, 22)))
				break;
			// Quitting stops the frame loop, clears the display and ends the midlet.
			running = false;
			Display.getDisplay(M.midlet).setCurrent(null);
			M.midlet.notifyDestroyed();
			M.displayData = null;
			M.displayName = null;
			System.gc();
			break;

		case 100:
			handleStateKey(action);
			break;

		case 101:
			handleStateKey(action);
			break;

		case 102:
			handleStateKey(action);
			break;

		case 103:
			// Exit confirmation: left soft key moves on to state 53; right soft key reloads the
			// title images and returns to the menu.
			if ((matches(action, -6)) || (matches(action, -21))
					|| (matches(action, 21))) {
				setState(53);
			}
			if ((!matches(action, -7)) && (!matches(action, -22))
					&& (!matches(action, 22)))
				break;
			exitImage = null;
			serviceRepaints();
			titleImage = loadImage("/title.png");
			System.gc();
			menuImage = loadImage("/menu.png");
			arrowImage = loadImage("/arrow.png");
			menuIndex = 0;
			setState(2);
			break;
		}
	}

	/**
	 * Greedy line break: extends the line one character at a time, ends it at a separator or just
	 * before the first character that would exceed maxWidth, and returns the lines in order.
	 * Breaks fall anywhere, not at word boundaries.
	 */
	private static String[] wrapText(String text, int maxWidth, Font font,
			char separator) {
		// lineCount is static and reset on each call, so the last call decides the scroll range of
		// the page being shown.
		lineCount = 0;
		Vector vector = new Vector();
		int start = 0;
		int length = text.length();
		while (start < length) {
			lineCount += 1;
			// A separator at the start of a line gives an empty line.
			if (text.charAt(start) == separator) {
				vector.addElement("");
				start++;
			} else {
				int found = 0;
				for (int len = 1; start + len < length; len++) {
					if (text.charAt(start + len) == separator) {
						vector.addElement(text
								.substring(start, start + len));
						start = start + len + 1;
						found = 1;
						break;
					}
					// Measures len + 1 characters, the current line with the next character added.
					if (font.charsWidth(text.toCharArray(), start, len + 1) <= maxWidth)
						continue;
					vector.addElement(text.substring(start, start + len));
					start += len;
					found = 1;
					break;
				}

				// Reaching the end with no break keeps the rest as the last line. Trace for
				// "ab\ncd" with separator '\n': "ab" ends at the separator and start moves to 3,
				// then "cd" runs to the end, giving 2 lines. A trailing separator adds no empty
				// line.
				if (found == 0) {
					vector.addElement(text.substring(start));
					break;
				}
			}
		}
		// Callers rely on the static lineCount that this sets, which equals the number of lines,
		// for scroll limits.
		String[] lines = new String[vector.size()];
		for (int index = 0; index < lines.length; index++) {
			lines[index] = ((String) vector.elementAt(index));
		}
		return lines;
	}

	protected final void keyReleased(int key) {
		int action = normalizeKey(key);
		switch (state) {
		// Play: releasing a key clears its held flag.
		case 8:
			switch (action) {
			case -5:
			case 53:
				keyFireHeld = false;
				break;

			case -4:
			case 54:
				keyRightHeld = false;
				break;

			case -3:
			case 52:
				keyLeftHeld = false;
				break;

			case -2:
			case 56:
				keyDownHeld = false;
				break;

			case -1:
			case 50:
				keyUpHeld = false;
			}

			break;

		case 10:
			// Mismatches restart from 0 without retesting the key as a new first match: after 2,
			// 2, 2 the third key fails against the third code digit and leaves the index at 0.
			if (cheatCode[cheatIndex] == action) {
				cheatIndex++;
			} else {
				cheatIndex = 0;
			}
			// A full sequence toggles the cheat and starts the 10-frame flash.
			if (cheatIndex == cheatCode.length) {
				cheatActivated = !cheatActivated;
				cheatIndex = 0;
				cheatTimer = 10;
			}
		}

	}

	/**
	 * Draws the current screen and, for several states, also advances them: start-up phases,
	 * loading steps and one-frame transitions all run from here.
	 */
	protected final void paint(Graphics screen) {
		screen.setFont(bodyFont);
		GameScreen game = this;
		currentGraphics = screen;
		short screenWidth = (short) game.getWidth();
		short screenHeight = (short) game.getHeight();
		screen.setColor(0);
		// Clears the whole canvas at its real size; all later drawing uses the fixed 320 by 240
		// area.
		screen.fillRect(0, 0, screenWidth, screenHeight);
		Graphics graphics = screen;
		game = this;
		if (paused) {
			graphics.setClip(0, 0, 320, 240);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 320, 240);
			graphics.setColor(-1);
			graphics.drawString("游戏暂停", 160, 120, 17);
			graphics.drawString("返回", 318, 238, 40);
			return;
		}
		clearScreen(graphics);
		switch (state) {
		// One blank frame with a collection before character select loads its portraits.
		case -15:
			clearScreen(graphics);
			System.gc();
			setState(15);
			break;

		case -2:
			clearScreen(graphics);
			titleImage = loadImage("/title.png");
			System.gc();
			menuImage = loadImage("/menu.png");
			arrowImage = loadImage("/arrow.png");
			game.menuIndex = 0;
			setState(2);
			break;

		case 1: {
			Graphics graphics1 = graphics;
			GameScreen game1 = game;
			// Mode 0 skips straight to the bar and becomes 100 so this runs only once.
			if (game.connectionMode == 0) {
				game1.netPhase = 2;
				game1.connectionMode = 100;
			}
			fillScreen(graphics1, 16777215);
			// The image is drawn before the switch loads it, so it first appears on the frame
			// after loading.
			if (loadingImage != null) {
				graphics1.drawImage(loadingImage, 160, 120, 3);
			}
			switch (game1.netPhase) {
			case 0:
				if (loadingImage == null) {
					loadingImage = loadImage("/net.png");
				}
				// The timer is incremented after this reset, so the next phase starts counting at
				// 1; the bar's frame-1 step still runs.
				if (game1.phaseTimer == 20) {
					if (game1.connectionMode == 1) {
						game1.netPhase = 2;
					}
					if (game1.connectionMode == 2) {
						game1.netPhase = 1;
					}
					game1.phaseTimer = 0;
					loadingImage = null;
					System.gc();
				}
				break;

			case 1:
				if (loadingImage == null) {
					loadingImage = loadImage("/sp.png");
				}
				if (game1.phaseTimer == 20) {
					game1.netPhase = 2;
					game1.phaseTimer = 0;
					loadingImage = null;
					System.gc();
				}
				break;

			case 2:
				if (game1.loadBackground == null) {
					game1.loadBackground = loadImageOrNull("/bw7_02.png");
				}
				if (game1.loadingSprite == null) {
					game1.loadingSprite = loadImageOrNull("/lod2.png");
				}
				if (game1.phaseTimer < 20) {
					graphics1.setColor(0);
					graphics1.fillRect(0, 0, 320, 240);
					graphics1.drawImage(game1.loadBackground, 0, 0, 0);
					// The clip width is phaseTimer times 16: at frame 10 the first 160 pixels of
					// the bar show, at 20 all 320.
					graphics1.setClip(0, 0, game1.phaseTimer << 4, 240);
					graphics1.drawImage(game1.loadingSprite, 1, 163, 0);
					loadingImage = null;
					GameScreen game2 = game1;
					// Spreads loading across frames so each paint stays short.
					switch (game1.phaseTimer) {
					case 1:
						if (arcImage == null) {
							arcImage = loadImage("/arc.png");
						}
						break;

					case 17:
						if (numberImage == null) {
							numberImage = loadImage("/number.png");
						}
						break;

					case 3:
						game2.energyBar = loadImage("/life0.png");
						game2.bossBar = loadImage("/life1.png");
						game2.energyIcon = loadImage("/energy.png");
						game2.migFrame1 = loadImage("/mig01.png");
						game2.migFrame2 = loadImage("/mig02.png");
						game2.pointImage = loadImage("/point.png");
						break;

					case 7:
						bulletMap = new TileMap("/es");
					}
				} else {
					graphics1.setColor(0);
					graphics1.fillRect(0, 0, 320, 240);
					graphics1.drawImage(game1.loadBackground, 0, 0, 0);
					graphics1.setClip(0, 0, game1.phaseTimer << 4, 240);
					graphics1.drawImage(game1.loadingSprite, 1, 163, 0);
					setState(-2);
					game1.loadingSprite = null;
					game1.loadBackground = null;
					loadingImage = null;
					System.gc();
				}
				break;
			}
			game1.phaseTimer += 1;
			break;
		}

		case 2: {
			Graphics graphics1 = graphics;
			GameScreen game1 = game;
			if (game.backgrounds[0] != null) {
				game1.backgrounds[0] = null;
			}
			clearScreen(graphics1);
			if (titleImage == null) {
				titleImage = loadImageOrNull("/title.png");
			}
			if (titleImage != null) {
				graphics1.drawImage(titleImage, 160, 120, 3);
			}
			if (menuImage == null) {
				menuImage = loadImageOrNull("/menu.png");
			}
			// menu.png stacks six items vertically; itemHeight is a sixth of its height.
			int halfWidth = menuImage.getWidth() >> 1;
			int width = menuImage.getWidth();
			int itemHeight = menuImage.getHeight() / 6;
			if (game1.menuAnimTick > 0) {
				// Places item menuIndex in the window at y 205: with itemHeight 24 and menuIndex 2
				// the image top is at 157, so its rows 48 to 71 land at 205 to 228. The item is
				// hidden on the frame after a move, when menuAnimTick is 0.
				graphics1.setClip(160 - halfWidth, 205, width, itemHeight);
				graphics1.drawImage(menuImage, 160 - halfWidth, 240
						- itemHeight * game1.menuIndex - 35, 20);
			}
			// Arrows show for two frames and hide for two.
			if (game1.menuAnimTick % 4 < 2) {
				graphics1.setClip(160 - halfWidth - 20 - 14, 210, 14, 21);
				graphics1.drawImage(arrowImage, 160 - halfWidth - 20 - 14, 210,
						20);
				// Each clip is 14 wide; the right one draws the image 14 pixels to the left, so
				// arrow.png holds the left arrow in its first 14 columns and the right arrow in
				// the next 14.
				graphics1.setClip(halfWidth + 160 + 20, 210, 14, 21);
				graphics1.drawImage(arrowImage, halfWidth + 160 + 20 - 14, 210,
						20);
			}
			graphics1.setClip(0, 0, 320, 240);
			game1.menuAnimTick += 1;
			break;
		}

		case 3:
			if (game.backgrounds[0] == null) {
				game.backgrounds[0] = loadImageOrNull("/bj.png");
			}
			if (game.backgrounds[0] != null) {
				graphics.drawImage(game.backgrounds[0], 0, 0, 0);
			}
			game.drawSmallText(graphics, 320, 240, pageLines);
			graphics.setColor(255, 240, 0);
			drawOutlinedText("返回", 318, 238, 40, graphics);
			break;

		case 8:
			game.drawGame(graphics, true);
			break;

		case 9: {
			Graphics graphics1 = graphics;
			GameScreen game1 = game;
			// The frozen game frame (advance false) is drawn before the menu, so nothing moves and
			// frameTick does not advance.
			game.drawGame(graphics1, false);
			if (game1.backgrounds[0] == null) {
				game1.backgrounds[0] = loadImageOrNull("/bj.png");
			}
			graphics1.drawImage(game1.backgrounds[0], 0, 0, 0);
			int width = game1.migFrame1.getWidth();
			int height = game1.migFrame1.getHeight();
			graphics1.setClip((320 - width) / 2, (240 - height) / 2,
					width, height);
			graphics1.drawImage(game1.migFrame1, (320 - width) / 2,
					(240 - height) / 2, 20);
			// Clips to the band of the highlighted row, widened left to take the pointer, so
			// migFrame2 and only the pointer that falls in that band show over the plain menu.
			graphics1.setClip((320 - width) / 2 - game1.pointImage
					.getWidth() - 5, (240 - height) / 2 + game1.optionIndex
					* height / 4, width + game1.pointImage.getWidth() + 5, height / 4);
			graphics1.drawImage(game1.migFrame2, (320 - width) / 2,
					(240 - height) / 2, 20);
			for (int row = 0; row < 4; row++) {
				graphics1.drawImage(game1.pointImage, (320 - width) / 2
						- game1.pointImage.getWidth() - 5, (240 - height)
						/ 2 + row * (height / 4 + 2), 20);
			}
			graphics1.setClip(0, 0, 320, 240);
			break;
		}

		case 10: {
			Graphics graphics1 = graphics;
			GameScreen game1 = game;
			// While cheatTimer is positive, even values fill blue to show the toggle, and it counts
			// down once a frame.
			if (game.cheatTimer > 0 && (game1.cheatTimer & 1) == 0) {
				fillScreen(graphics1, 255);
			} else {
				fillScreen(graphics1, 2960424);
			}
			if (game1.cheatTimer > 0) {
				game1.cheatTimer--;
			}
			game1.drawBackground(graphics1);
			game1.drawSmallText(graphics1, 320, 240, pageLines);
			drawOutlinedText("返回", 318, 238, 40,
					graphics1);
			break;
		}

		case 11:
			if (game.backgrounds[0] == null) {
				game.backgrounds[0] = loadImageOrNull("/bj.png");
			}
			if (game.backgrounds[0] != null) {
				graphics.drawImage(game.backgrounds[0], 0, 0, 0);
			}
			graphics.setClip(0, 0, 320, 240);
			graphics.setColor(255, 240, 0);
			if (musicOn) {
				drawOutlinedText("音乐：开启", 160, 120, 17,
						graphics);
			} else {
				drawOutlinedText("音乐：关闭", 160, 120, 17,
						graphics);
			}
			drawOutlinedText("更改", 2, 238, 36, graphics);
			drawOutlinedText("返回", 318, 238, 40,
					graphics);
			break;

		case 12: {
			Graphics graphics1 = graphics;
			GameScreen game1 = game;
			fillScreen(graphics1, 2960424);
			game1.drawBackground(graphics1);
			graphics1.setColor(255, 255, 255);
			graphics1.drawImage(game1.dialogImages[0], 160, 120, 17);
			graphics1.drawImage(game1.dialogImages[1], 2, 238, 36);
			// Drops stage data on every frame of this screen; the next stage loads them again.
			clearCache();
			break;
		}

		case 13: {
			Graphics graphics1 = graphics;
			GameScreen game1 = game;
			clearScreen(graphics1);
			game1.drawBackground(graphics1);
			graphics1.setColor(255, 255, 255);
			graphics1.drawImage(game1.dialogImages[2], 160, 120, 17);
			graphics1.drawImage(game1.dialogImages[1], 2, 238, 36);
			break;
		}

		case 14: {
			Graphics graphics1 = graphics;
			GameScreen game1 = game;
			if (titleImage != null) {
				titleImage = null;
			}
			if (game1.backgrounds[0] != null) {
				game1.backgrounds[0] = null;
			}
			if (game1.loadBackground == null) {
				game1.loadBackground = loadImageOrNull("/bw7_02.png");
			}
			if (game1.loadingSprite == null) {
				game1.loadingSprite = loadImageOrNull("/lod2.png");
			}
			if (game1.loadBackground != null) {
				graphics1.drawImage(game1.loadBackground, 0, 0, 0);
			}
			if (game1.loadingSprite != null) {
				// Bar width is stageTimer times 5, so 25 extra pixels per frame.
				graphics1.setClip(0, 0, game1.stageTimer * 5, 240);
				graphics1.drawImage(game1.loadingSprite, 1, 163, 0);
			}
			game1.stageTimer += 5;
			// stage resources are loaded one piece per frame while the bar fills
			if (game1.stageTimer > 0 && game1.stageTimer <= 60) {
				GameScreen game2 = game1;
				switch (game1.stageTimer) {
				case 5:
					player = new PlayerShip(game2.characterIndex);
					game2.charHead = loadImage(new StringBuffer()
							.append("/charhead_").append(game2.characterIndex)
							.append(".png").toString());
					bombIcon = loadImage(new StringBuffer()
							.append("/bombicon_").append(game2.characterIndex)
							.append(".png").toString());
					break;

				case 10:
					stageBackground = loadImage(new StringBuffer()
							.append("/stage").append(currentStage)
							.append(".png").toString());
					if (currentStage < 5) {
						// Stage N's tiles come from files "/N0.png", "/N1.png" and so on,
						// tileCounts[N] of them.
						stageTiles = new Image[StageData.tileCounts[currentStage]];
						for (int index = 0; index < stageTiles.length; index++) {
							stageTiles[index] = loadImage(new StringBuffer()
									.append("/").append(currentStage)
									.append(index).append(".png").toString());
						}
					}
					break;

				case 15:
					boss = new Boss(currentStage);
					break;

				case 20:
					game2.bossHeads[currentStage] = loadImage(new StringBuffer()
							.append("/bosshead_").append(currentStage)
							.append(".png").toString());
					break;

				case 30:
					shotMap = new TileMap(new StringBuffer().append("/s")
							.append(game2.characterIndex).toString());
					break;

				case 40:
					// Clears every shot and bullet slot left from the last stage.
					for (int index = 0; index < 30; index++) {
						shotAlive[index] = false;
					}
					for (int index = 0; index < 100; index++) {
						bulletAlive[index] = false;
					}
					break;

				case 45:
					for (int index = 0; index < game2.starLayer.length; index++) {
						game2.starY[index] = 300;
					}
					break;
				}
				System.gc();
			}
			// Past 64 the stage starts: flags, scroll values and held keys are reset and play
			// begins.
			if (game1.stageTimer > 64) {
				game1.loadBackground = null;
				game1.loadingSprite = null;
				GameScreen game2 = game1;
				stageCleared = false;
				game2.hittable = true;
				game2.cloudOffset = 0;
				// 480 makes the tile offset bgScroll - 480 start at 0.
				game2.bgScroll = 480;
				keyUpHeld = false;
				keyDownHeld = false;
				keyLeftHeld = false;
				keyRightHeld = false;
				keyFireHeld = false;
				game2.stageRound = 0;
				setState(8);
			}
			break;
		}

		case 15:
			this.drawCharSelect(graphics);
			break;

		case 50:
			// Same drawing as the music screen 11, but keyPressed ignores keys here.
			if (game.backgrounds[0] == null) {
				game.backgrounds[0] = loadImageOrNull("/bj.png");
			}
			if (game.backgrounds[0] != null) {
				graphics.drawImage(game.backgrounds[0], 0, 0, 0);
			}
			graphics.setClip(0, 0, 320, 240);
			graphics.setColor(255, 240, 0);
			if (musicOn) {
				drawOutlinedText("音乐：开启", 160, 120, 17,
						graphics);
			} else {
				drawOutlinedText("音乐：关闭", 160, 120, 17,
						graphics);
			}
			drawOutlinedText("更改", 2, 238, 36, graphics);
			drawOutlinedText("返回", 318, 238, 40,
					graphics);
			break;

		case 51:
			if (game.backgrounds[0] == null) {
				game.backgrounds[0] = loadImageOrNull("/bj.png");
			}
			if (game.backgrounds[0] != null) {
				graphics.drawImage(game.backgrounds[0], 0, 0, 0);
			}
			graphics.setColor(255, 240, 0);
			drawOutlinedText("是否返回主菜单？", 160, 120, 17, graphics);
			drawOutlinedText("是", 2, 238, 36, graphics);
			drawOutlinedText("否", 318, 238, 40,
					graphics);
			break;

		case 52:
			graphics.setColor(0);
			graphics.fillRect(0, 0, 320, 240);
			if (game.exitImage == null) {
				try {
					game.exitImage = Image.createImage("/logo/exit.png");
				} catch (Exception ex) {
					// empty catch block
				}
			}
			if (game.exitImage != null) {
				// Subtraction binds tighter than the shift, so y is (240 - height) / 2: a
				// 100-pixel image starts at 70 and sits centred.
				graphics.drawImage(game.exitImage, 160,
						240 - game.exitImage.getHeight() >> 1, 17);
			}
			graphics.setColor(-1);
			drawCenteredLines(graphics, 320, 240, wrapText(
					"您确定要访问游戏频道\n并退出游戏吗?", 300, bodyFont, '\n'));

			graphics.drawString("是", 2, 235, 36);
			graphics.drawString("否", 318, 235, 40);
			break;

		case 53:
			graphics.setColor(0);
			graphics.fillRect(0, 0, 320, 240);
			if (game.exitImage == null) {
				try {
					game.exitImage = Image.createImage("/logo/exit.png");
				} catch (Exception ex) {
					// empty catch block
				}
			}
			if (game.exitImage != null) {
				graphics.drawImage(game.exitImage, 160,
						240 - game.exitImage.getHeight() >> 1, 17);
			}
			graphics.setColor(-1);

			drawCenteredLines(
					graphics,
					320,
					240,
					wrapText(
							"更多精彩游戏\n尽在游戏频道\nwap.portal.example",
							300, bodyFont, '\n'));

			graphics.drawString("访问", 2, 235, 36);
			graphics.drawString("退出", 318, 235, 40);
			break;

		case 100:
			// Purchase page built from the save slot's wrapped lines and its progress count.
			game.drawTextPage(graphics, 320, 240, game.saveSlot.lines,
					game.saveSlot.progress, game.saveSlot.total);
			break;

		case 101:
			graphics.setColor(0);
			graphics.fillRect(0, 0, 320, 240);
			graphics.setColor(-1);
			graphics.drawString("发送成功", 160, 120, 17);
			graphics.drawString("确定", 2, 238, 36);
			break;

		case 102:
			graphics.setColor(0);
			graphics.fillRect(0, 0, 320, 240);
			graphics.setColor(-1);
			graphics.drawString("发送失败", 160, 120, 17);
			graphics.drawString("重试", 0, 240, 36);
			graphics.drawString("返回", 320, 240, 40);
			break;

		case 103:
			graphics.setColor(0);
			graphics.fillRect(0, 0, 320, 240);
			if (game.backgrounds[0] == null) {
				game.backgrounds[0] = loadImageOrNull("/bj.png");
			}
			if (game.backgrounds[0] != null) {
				graphics.drawImage(game.backgrounds[0], 0, 0, 0);
			}
			graphics.setColor(255, 240, 0);
			drawOutlinedText("是否退出？", 160, 120, 17, graphics);
			drawOutlinedText("是", 2, 238, 36, graphics);
			drawOutlinedText("否", 318, 238, 40,
					graphics);
			break;
		}
	}

	/**
	 * Key handling for the purchase page (100) and its success (101) and failure (102) results.
	 */
	private void handleStateKey(int key) {
		switch (state) {
		case 100:
			switch (key) {
			case -7:
				serviceRepaints();
				titleImage = loadImage("/title.png");
				System.gc();
				menuImage = loadImage("/menu.png");
				arrowImage = loadImage("/arrow.png");
				menuIndex = 0;
				setState(2);
				break;

			case -6:
			case -5:
				// run performs the billing send on its next pass and then moves to 101 or 102.
				exitRequested = true;
				break;

			case -2:
			case -1:
				scrollPage(key);
			}

			break;

		case 101:
			switch (key) {
			case -6:
			case -5:
				serviceRepaints();
				System.gc();
				// Success goes straight to character select.
				setState(15);
			}

			break;

		case 102:
			switch (key) {
			case -6:
			case -5:
				// Retry returns to the purchase page.
				setState(defaultState);
				break;

			case -7:
				serviceRepaints();
				titleImage = loadImage("/title.png");
				System.gc();
				menuImage = loadImage("/menu.png");
				arrowImage = loadImage("/arrow.png");
				menuIndex = 0;
				setState(2);
			}

		}

	}

	/**
	 * Draws lines centred from y 90, one font height apart; the x and y arguments are not read.
	 * The clip keeps text off the bottom soft-key strip.
	 */
	private static void drawCenteredLines(Graphics graphics, int x, int y,
			String[] lines) {
		graphics.setClip(0, 0, 320, 240 - bodyFont.getHeight() - 5);
		for (int line = 0; line < lines.length; line++) {
			graphics.drawString(lines[line], 160, 90 + line
					* bodyFont.getHeight(), 17);
		}
		graphics.setClip(0, 0, 320, 240);
	}

	private static void playMusic(int track) {
		// Track -1 or music off plays nothing.
		if ((track == -1) || (!musicOn)) {
			return;
		}
		try {
			stopMusic();
			musicPlayer = Manager.createPlayer("".getClass()
					.getResourceAsStream(
							new StringBuffer().append("/").append(track).append(
									".mid").toString()), "audio/midi");
			musicPlayer.realize();
			musicPlayer.prefetch();
			// A loop count of -1 repeats the track until it is stopped.
			musicPlayer.setLoopCount(-1);
			musicPlayer.start();
			musicOn = true;
		} catch (Throwable ex) {
			// empty catch block
		}
	}

	/**
	 * Releases the player's resources and nulls it so the next playMusic builds a fresh one.
	 */
	private static void stopMusic() {
		try {
			if (musicPlayer != null) {
				musicPlayer.stop();
				musicPlayer.deallocate();
				musicPlayer = null;
			}
		} catch (Exception ex) {
			// empty catch block
		}
	}

	private void drawCharSelect(Graphics graphics) {
		titleImage = null;
		menuImage = null;
		int index = 1;
		// Loads any missing portrait each frame; a failed load ends this try early and leaves the
		// later slots null.
		try {
			for (; index < selectIconsLarge.length; index++) {
				if (selectIconsLarge[index] == null) {
					selectIconsLarge[index] = Image.createImage(new StringBuffer()
							.append("/p").append(index).append("_2.png")
							.toString());
				}
			}
			for (int slot = 1; slot < selectIconsSmall.length; slot++) {
				if (selectIconsSmall[slot] == null) {
					selectIconsSmall[slot] = Image.createImage(new StringBuffer()
							.append("/p").append(slot).append(".png").toString());
				}
			}
		} catch (Exception ex) {
			// empty catch block
		}
		clearScreen(graphics);
		// Four large portraits 80 pixels apart span the 320-pixel width; the small one for the
		// chosen slot is drawn over its place.
		for (int slot = 1; slot < selectIconsLarge.length; slot++) {
			graphics.drawImage(selectIconsLarge[slot], (slot - 1) * 80,
					0, 20);
		}
		graphics.setClip(0, 0, 320, 240);
		graphics.drawImage(selectIconsSmall[selectedCharacter],
				(selectedCharacter - 1) * 80, 0, 20);
		drawOutlinedText("请选择角色", 160, 120, 17, graphics);
		drawOutlinedText("确定", 2, 238, 36, graphics);
		drawOutlinedText("返回", 318, 238, 40,
				graphics);
	}

	/**
	 * Draws one play frame and, when advance is true, steps the game: scrolling, stars, shot and
	 * bullet motion, bullet collision with the player, then boss and player updates. The in-game
	 * menu calls it with false to show a still frame.
	 */
	private void drawGame(Graphics graphics, boolean advance) {
		if (idleTicks < 1000) {
			idleTicks += 1;
		}
		if (idleTicks >= idleLimit) {
			idleTicks = 1000;
			if (saveSlot.progress < saveSlot.total) {
				setState(defaultState);
			}
		}
		// Boss intro frames 1 to 19 flash black and white instead of the background.
		if (boss.getIntro() > 0 && boss.getIntro() < 20) {
			if ((boss.getIntro() & 1) == 0) {
				clearScreen(graphics);
			} else {
				fillScreen(graphics, 16777215);
			}
		} else if (currentStage < 5) {
			for (int row = 0; row < 2; row++) {
				// Two copies 160 pixels apart, bottom-centred, move down with cloudOffset and wrap
				// at 160.
				graphics.drawImage(stageBackground, 160,
						cloudOffset + 240 - row * 160, 33);
			}
			for (int index = 0; index < StageData.tilePositions[currentStage].length; index++) {
				graphics.setClip(0, 0, 320, 240);
				// Tile y is shifted by bgScroll - 480, so tiles move down 2 pixels a frame.
				graphics.drawImage(
						stageTiles[StageData.tileIndexes[currentStage][index]],
						StageData.tilePositions[currentStage][index][0],
						StageData.tilePositions[currentStage][index][1]
								+ bgScroll - 480, 20);
			}
		} else {
			graphics.drawImage(stageBackground, 160, 120, 3);
		}
		boss.draw(graphics);
		// positions are kept in fixed point with three fraction bits
		for (int index = 0; index < 30; index++) {
			if (shotAlive[index]) {
				// Fixed point back to pixels: a stored x of 800 is pixel 100.
				int ex = shotX[index] >> 3;
				int ey = shotY[index] >> 3;
				// Shots leaving the area are freed before hitting anything.
				if (ex < 0 || ex > 310 || ey < -10 || ey > 340) {
					shotAlive[index] = false;
				} else {
					switch (shotType[index]) {
					case 0:
					case 1:
					case 2:
					case 3:
						// Types 0 to 3 are used up on a hit and deal 1.
						if (boss.hits(ex, ey)) {
							shotAlive[index] = false;
							boss.damage(1);
						}
						break;

					case 10:
					case 11:
					case 12:
					case 13:
						// Types 10 to 13 pierce: they stay alive and deal 10 on every fourth
						// frameTick while over the boss.
						if (boss.hits(ex, ey) && frameTick % 4 == 0) {
							boss.damage(10);
						}
						break;
					}
				}
			}
		}
		int playerFrame = player.getStep();
		for (int index = 0; index < 30; index++) {
			if (shotAlive[index]) {
				int ex = shotX[index] >> 3;
				int ey = shotY[index] >> 3;
				switch (shotType[index]) {
				case 0:
				case 1:
				case 2:
				case 3:
					player.drawShot(ex, ey, 0, frameTick & 1);
					break;

				case 10:
				case 11:
				case 12:
				case 13:
					player.drawShot(ex, ey, 1, frameTick & 1);
					break;

				case 20:
				case 23:
					// Types 20 and 23 follow the player's animation step, drawn only while that
					// step exists in shotMap row 0.
					if (playerFrame < shotMap.frameCount(0)) {
						shotMap.placeTile(ex, ey, shotMap.frameAt(0, playerFrame));
					}
					break;

				case 21:
				case 22:
					shotMap.placeTile(ex, ey, shotMap.frameAt(0, frameTick % 4));
					break;
				}
			}
		}
		graphics.setClip(0, 0, 320, 240);
		player.draw(graphics);
		byte frameIndex = (byte) (frameTick % 4);
		for (int index = 0; index < 100; index++) {
			if (bulletAlive[index]) {
				int bx = bulletX[index] >> 3;
				int by = bulletY[index] >> 3;
				int type = bulletType[index];
				// Row from type: types -5, -3, -2 and 0 to 6 use row |type|, types 11 to 15 use
				// rows 7 to 11 (type 15 gives row 11); the column cycles with frameTick mod 4.
				switch (bulletType[index]) {
				case -5:
				case -3:
				case -2:
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					int magnitude = type < 0 ? -type
							: type;
					bulletMap.placeTile(bx, by,
							bulletMap.frameAt(magnitude, frameIndex));
					break;

				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
					bulletMap.placeTile(bx, by,
							bulletMap.frameAt(type - 4, frameIndex));
					break;
				}

				graphics.setClip(0, 0, 320, 240);
			}
		}
		int width = energyBar.getWidth();
		int height = energyBar.getHeight();
		// Energy is out of 20: a 100-pixel bar at energy 15 fills 75 pixels.
		int filledWidth = width * player.getEnergy() / 20;
		int halfHeight = height >> 1;
		int startX = charHead.getWidth() - 10;
		// Top half of the strip as the empty bar, then the bottom half clipped to the filled
		// width.
		graphics.setClip(startX, 25, width, halfHeight);
		graphics.drawImage(energyBar, startX, 25, 20);
		graphics.setClip(startX, 25, filledWidth, halfHeight);
		graphics.drawImage(energyBar, startX, 25 - halfHeight, 20);
		resetClip(graphics);
		graphics.drawImage(charHead, 0, 0, 20);
		if (player.isCharged()) {
			if ((frameTick & 1) == 0) {
				graphics.drawImage(energyIcon, 0, 43, 20);
			}
		} else {
			int chargeHeight = player.getChargeHeight();
			// The 22-pixel icon is uncovered from the bottom as the charge rises, and blinks once
			// full.
			graphics.setClip(0, 43 + (22 - chargeHeight), 23, chargeHeight);
			graphics.drawImage(energyIcon, 0, 43, 20);
		}

		resetClip(graphics);
		int iconStep = bombIcon.getWidth() + 2;
		// One bombIcon per player.getLives(), each icon width plus 2 pixels apart from x 56.
		for (int index = 0; index < player.getLives(); index++) {
			graphics.drawImage(bombIcon, 56 + iconStep * index, 38, 20);
		}
		int width1 = bossBar.getWidth();
		int height1 = bossBar.getHeight();
		// Same two-half bar for the boss: filled width is width times health over maxHealth.
		int filledWidth1 = width1 * boss.getHealth()
				/ boss.getMaxHealth();
		int halfHeight1 = height1 >> 1;
		int barY = 240 - halfHeight1 - 5;
		graphics.setClip(0, barY, width1, halfHeight1);
		graphics.drawImage(bossBar, 0, barY, 20);
		graphics.setClip(0, barY, filledWidth1, halfHeight1);
		graphics.drawImage(bossBar, 0, barY - halfHeight1, 20);
		resetClip(graphics);
		graphics.drawImage(bossHeads[currentStage], 320 - 10, barY - 5,
				40);
		resetClip(graphics);
		if (!advance) {
			return;
		}
		// Everything below changes state, so the frozen menu frame skips it.
		frameTick += 1;
		if (currentStage < 5) {
			cloudOffset += 2;
			if (cloudOffset == 160) {
				cloudOffset = 0;
			}
			bgScroll += 2;
			if (bgScroll == 780) {
				bgScroll = 0;
			}
		}
		for (int index = 0; index < starLayer.length; index++) {
			// Respawned stars use 24 random bits: layer is the low two bits (speed 4, 5, 7 or 11
			// pixels per frame), x is the low byte so 0 to 255, and y is 30 minus the low seven
			// bits, so -97 to 30.
			int rnd = random.nextInt() & 0xffffff;
			if (starY[index] >= 320) {
				starLayer[index] = rnd & 3;
				starX[index] = (rnd & 0xff) % 320;
				starY[index] = -(rnd - (rnd >> 7 << 7)) + 30;
			} else {
				starY[index] += (1 << starLayer[index]) + 3;
			}
		}
		// Moves every slot, alive or not; spawnShot rewrites a slot before reuse.
		for (int index = 0; index < 30; index++) {
			shotX[index] += shotVx[index];
			shotY[index] += shotVy[index];
			shotAge[index] += 1;
		}
		for (int index = 0; index < 100; index++) {
			if (bulletAlive[index]) {
				// Pixel position before this frame's move; the edge, bounds and hit tests below
				// use it.
				int bx = bulletX[index] >> 3;
				int by = bulletY[index] >> 3;
				bulletAge[index] += 1;
				switch (bulletType[index]) {
				case -5:
					// Type -5 stops from age 20 to 29, then at age 30 takes the first step of a
					// path toward the player as its new velocity.
					if (bulletAge[index] >= 20 && bulletAge[index] < 30) {
						bulletVx[index] = 0;
						bulletVy[index] = 0;
					} else if (bulletAge[index] == 30) {
						PathFinder.path = PathFinder.findPath(bx, by,
								PlayerShip.getX(), PlayerShip.getY(), 4);
						bulletVx[index] = PathFinder.path[0];
						bulletVy[index] = PathFinder.path[1];
					}
					break;

				case -2:
					// Type -2 reverses its x velocity at the screen edges.
					if (bx <= 0 || bx >= 320) {
						bulletVx[index] = -bulletVx[index];
					}
					break;
				}
				bulletX[index] += bulletVx[index];
				bulletY[index] += bulletVy[index];
				if (bx < -10 || bx > 330 || by < -10 || by > 250) {
					bulletAlive[index] = false;
				} else if (hittable) {
					// Hit box is 4 pixels either side horizontally and 5 vertically around the
					// player's position; the bullet vanishes even when the cheat blocks the hit.
					if (Math.abs(bx - PlayerShip.getX()) <= 4
							&& Math.abs(by - PlayerShip.getY()) <= 5) {
						bulletAlive[index] = false;
						if (!cheatActivated) {
							player.hit();
						}
					}
				}
			}
		}
		boss.update();
		player.update();
		// Stage 5 goes to the ending, earlier stages to the clear screen; the background is
		// dropped either way.
		if (stageCleared) {
			if (currentStage < 5) {
				setState(12);
			} else {
				setState(13);
			}
			stageBackground = null;
		}
	}

	/**
	 * Yellow outlined lines from y 5 plus scrollOffset, clipped above the soft-key strip; x and y
	 * are not read.
	 */
	private void drawSmallText(Graphics graphics, int x, int y, String[] lines) {
		graphics.setColor(255, 240, 0);
		graphics.setClip(0, 0, 320, 240 - bodyFont.getHeight() - 5);
		for (int line = 0; line < lines.length; line++) {
			drawOutlinedText(lines[line], 160, 5 + scrollOffset + line
					* bodyFont.getHeight(), 17, graphics);
		}
		graphics.setClip(0, 0, 320, 240);
	}

	private static final void clearScreen(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 320, 240);
	}

	private static final void fillScreen(Graphics graphics, int color) {
		graphics.setColor(color);
		graphics.fillRect(0, 0, 320, 240);
	}

	private final void drawBackground(Graphics graphics) {
		// Lazily reloads the shared backdrop, which many screens drop when leaving.
		if (backgrounds[0] == null) {
			backgrounds[0] = loadImageOrNull("/bj.png");
		}
		if (backgrounds[0] != null)
			graphics.drawImage(backgrounds[0], 0, 0, 0);
	}

	/**
	 * This takes the first free slot of the 30, and when every slot is alive the shot is dropped
	 * without notice.
	 */
	static void spawnShot(int type, int vx, int vy, int x, int y) {
		for (int slot = 0; slot < 30; slot++) {
			if (!shotAlive[slot]) {
				shotAlive[slot] = true;
				shotType[slot] = type;
				shotAge[slot] = 0;
				// Pixels are stored times 8 while vx and vy are already in eighths: vx 16 moves 2
				// pixels a frame.
				shotX[slot] = x << 3;
				shotY[slot] = y << 3;
				shotVx[slot] = vx;
				shotVy[slot] = vy;
				return;
			}
		}
	}

	static void addScore(int amount) {
		// bestScore only ever rises.
		score += amount;
		if (score > bestScore) {
			bestScore = score;
		}
	}

	/**
	 * This takes the first free slot of the 100, and when all are alive the bullet is dropped
	 * without notice. The parameter order (x, y, vx, vy) differs from spawnShot's (vx, vy, x, y).
	 */
	static void spawnBullet(int type, int x, int y, int vx, int vy) {
		for (int slot = 0; slot < 100; slot++) {
			if (!bulletAlive[slot]) {
				bulletAlive[slot] = true;
				bulletType[slot] = type;
				// x 100 is stored as 800; velocities stay in eighths of a pixel per frame.
				bulletX[slot] = x << 3;
				bulletY[slot] = y << 3;
				bulletVx[slot] = vx;
				bulletVy[slot] = vy;
				bulletAge[slot] = 0;
				return;
			}
		}
	}

	/**
	 * Frees every enemy bullet at once.
	 */
	static void clearBullets() {
		for (int index = 0; index < 100; index++) {
			bulletAlive[index] = false;
		}
	}

	/**
	 * Frees the title screen images before memory-heavy screens.
	 */
	private static void releaseTitleImages() {
		titleImage = null;
		menuImage = null;
		arrowImage = null;
		System.gc();
	}

	/**
	 * Returns null on failure after printing the path and exception, so callers must handle null.
	 */
	static Image loadImage(String path) {
		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (Exception ex) {
			System.out.println(new StringBuffer().append("initImage ### ")
					.append(path).append(" ### error  &&  ").append(
							ex.toString()).toString());
		}
		return image;
	}

	/**
	 * A black copy offset 1 pixel in four directions, then the text in 16773120, which is
	 * 0xFFF000, the yellow of setColor(255, 240, 0) used elsewhere; it overrides any colour the
	 * caller set.
	 */
	private static void drawOutlinedText(String text, int x, int y,
			int anchor, Graphics graphics) {
		graphics.setColor(0);
		graphics.drawString(text, x - 1, y, anchor);
		graphics.drawString(text, x + 1, y, anchor);
		graphics.drawString(text, x, y - 1, anchor);
		graphics.drawString(text, x, y + 1, anchor);
		graphics.setColor(16773120);
		graphics.drawString(text, x, y, anchor);
	}

	static void drawFrame(Graphics graphics, Image image, int value, int x,
			int y) {
		graphics.setClip(x - 17, y - 14, 35, 28);
		// The image holds five frames 35 pixels apart, each shown for two values in a row, and the
		// 35x28 clip shows the one picked. A negative value gives a negative remainder and draws
		// nothing.
		switch (value % 10) {
		// Draw positions shift 35 pixels left as the remainder rises, so frames run left to right:
		// value 13 gives 3 and draws at x + 35, the frame after values 0 and 1.
		case 0:
		case 1:
			graphics.drawImage(image, x + 70, y, 3);
			break;

		case 2:
		case 3:
			graphics.drawImage(image, x + 35, y, 3);
			break;

		case 4:
		case 5:
			graphics.drawImage(image, x, y, 3);
			break;

		case 6:
		case 7:
			graphics.drawImage(image, x - 35, y, 3);
			break;

		case 8:
		case 9:
			graphics.drawImage(image, x - 70, y, 3);
		}

		graphics.setClip(0, 0, 320, 240);
	}

	/**
	 * Restores the full 320 by 240 clip after a clipped draw.
	 */
	static final void resetClip(Graphics graphics) {
		graphics.setClip(0, 0, 320, 240);
	}

	/**
	 * Copies the width by height region at (imageX, imageY) of the image to (x, y) on the current
	 * paint's Graphics. Only valid while paint runs, and the clip stays set to that region
	 * afterwards.
	 */
	static final void drawSprite(Image image, int imageX, int imageY,
			int width, int height, int x, int y, int anchor) {
		currentGraphics.setClip(x, y, width, height);
		currentGraphics.drawImage(image, x - imageX, y - imageY, 20);
	}
}
