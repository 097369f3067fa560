// Stands in for the game client's map point.
package bot;

public class MapPoint {
    public int x;
    public int y;

    public MapPoint() {
    }

    public MapPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
