import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A sprite map read from a data resource: the image's name (UTF), the number of rows, and for
 * each row its number of frames and each frame's x, y, width and height in the image (unsigned
 * bytes).
 */
final class TileMap {

	private Image image;

	private int[][][] frames;

	TileMap(String path) {
		try {
			DataInputStream in = new DataInputStream(getClass()
					.getResourceAsStream(path));
			image = GameScreen.loadImage(in.readUTF());
			// Counts and values are unsigned bytes: at most 255 rows, 255 frames a row, and
			// coordinates and sizes up to 255.
			frames = new int[in.readUnsignedByte()][][];
			for (int row = 0; row < frames.length; row++) {
				frames[row] = new int[in.readUnsignedByte()][4];
				for (int index = 0; index < frames[row].length; index++) {
					for (int value = 0; value < 4; value++) {
						frames[row][index][value] = in.readUnsignedByte();
					}
				}
			}
			in.close();
		} catch (IOException ex) {
			throw new RuntimeException(ex.toString());
		}
	}

	int frameCount(int row) {
		return frames[row].length;
	}

	int[] frameAt(int row, int index) {
		return frames[row][index];
	}

	/**
	 * Draws the frame centred on (x, y).
	 */
	void placeTile(int x, int y, int[] frame) {
		GameScreen.drawSprite(image, frame[0], frame[1], frame[2], frame[3],
				x - frame[2] / 2, y - frame[3] / 2, 20);
	}
}
