// Stands in for the game client's item lying on the map.
package unnamed;

public class Monster {
    public int uid;
    public ItemInfo info = new ItemInfo();
    public int x;
    public int y;
    public int tileX;
    public int tileY;
    public int state;
    public boolean done;
    public long doneTime;
}
