// Stands in for the game client's effect manager: keeps the chain effect it was asked to draw.
package bot.task;

public class PathUtil {
	public static ObjectList points;
	public static Point center;
	public static int facing;

	public static void drawChain(ObjectList points, Point center, int facing) {
		PathUtil.points = points;
		PathUtil.center = center;
		PathUtil.facing = facing;
	}
}
