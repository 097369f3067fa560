// Thay cho bộ quản lý hiệu ứng của game client: giữ hiệu ứng chuỗi mà nó được yêu cầu vẽ.
package bot.ai;

public class PathPlanner {
    public static EntityList points;
    public static Point origin;
    public static int facing;

    public static void drawChain(EntityList points, Point origin, int facing) {
        PathPlanner.points = points;
        PathPlanner.origin = origin;
        PathPlanner.facing = facing;
    }
}
