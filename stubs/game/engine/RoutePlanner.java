// Stands in for the game client's effect manager: keeps the chain effect it was asked to draw.
package game.engine;

public class RoutePlanner {
    public static ObjectList path;
    public static Point origin;
    public static int facing;

    public static void drawChain(ObjectList path, Point origin, int facing) {
        RoutePlanner.path = path;
        RoutePlanner.origin = origin;
        RoutePlanner.facing = facing;
    }
}
