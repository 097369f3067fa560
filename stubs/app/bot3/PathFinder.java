// Stands in for the game client's effect manager: keeps the chain effect it was asked to draw.
package app.bot3;

public class PathFinder {
    public static VectorList points;
    public static Point start;
    public static int facing;

    public static void drawChain(VectorList points, Point start, int facing) {
        PathFinder.points = points;
        PathFinder.start = start;
        PathFinder.facing = facing;
    }
}
