// Thay cho client game: một điểm trên bản đồ.
package game.bot;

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
