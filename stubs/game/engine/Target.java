// Stands in for the game client's item lying on the map.
package game.engine;

public class Target {
    public int id;
    public ItemDef def = new ItemDef();
    public int x;
    public int y;
    public int tileX;
    public int tileY;
    public int phase;
    public boolean done;
    public long doneTime;
}
