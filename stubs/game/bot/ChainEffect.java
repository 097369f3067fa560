// Thay cho client game: bộ quản lý hiệu ứng; giữ hiệu ứng chuỗi được yêu cầu vẽ.
package game.bot;

public class ChainEffect {
    public static ObjectList points;
    public static Point origin;
    public static int facing;

    public static void show(ObjectList points, Point origin, int facing) {
        ChainEffect.points = points;
        ChainEffect.origin = origin;
        ChainEffect.facing = facing;
    }
}
