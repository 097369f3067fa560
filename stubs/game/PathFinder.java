// Stands in for the game client's effect manager: keeps the chain effect it was asked to draw.
package game;

public class PathFinder {
    public static ObjectList points;

    public static Point origin;

    public static int direction;

    public static void arrange(ObjectList points, Point origin, int direction) {
        PathFinder.points = points;
        PathFinder.origin = origin;
        PathFinder.direction = direction;
    }
}
