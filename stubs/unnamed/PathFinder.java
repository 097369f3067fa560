// Stands in for the game client's effect manager: keeps the chain effect it was asked to draw.
package unnamed;

public class PathFinder {
    public static ObjectList points;
    public static Point origin;
    public static int facing;

    public static void plan(ObjectList points, Point origin, int facing) {
        PathFinder.points = points;
        PathFinder.origin = origin;
        PathFinder.facing = facing;
    }
}
