// Stands in for the game client's math helpers.
package bot;

public class MathUtil {
    public static int abs(int value) {
        return Math.abs(value);
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        return (int) Math.sqrt((double) (x2 - x1) * (x2 - x1) + (double) (y2 - y1) * (y2 - y1));
    }
}
