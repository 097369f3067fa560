// Stands in for the game client's item lying on the map.
package app.bot3;

public class MobSpawn {
    public int id;
    public ItemInfo info = new ItemInfo();
    public int x;
    public int y;
    public int tileX;
    public int tileY;
    public int phase;
    public boolean tried;
    public long triedAt;
}
