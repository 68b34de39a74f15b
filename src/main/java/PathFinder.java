/**
 * Aims a bullet: the velocity from one point to another, in the bullets' fixed point (three
 * fraction bits), about speed pixels a frame long.
 */
final class PathFinder {

	static int[] path;

	static int[] findPath(int x0, int y0, int x1, int y1, int speed) {
		int dx = x1 - x0;
		int dy = y1 - y0;
		double length = Math.sqrt(dx * dx + dy * dy);
		// On the target itself there is no direction: it goes on straight down.
		if (length == 0) {
			return new int[] { 0, speed << 3 };
		}
		// From (0,0) to (30,-40) at speed 4, length is 50, giving (19.2, -25.6), rounded to (19,
		// -26).
		return new int[] { (int) Math.floor(dx * speed * 8 / length + 0.5),
				(int) Math.floor(dy * speed * 8 / length + 0.5) };
	}
}
