// Thay cho điểm trên bản đồ của game client.
package bot.ai;

public class Point {
    public int x;
    public int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
