// Stands in for the game client's item lying on the map.
package bot;

public class ItemMap {
    public int itemMapId;
    public ItemTemplate template = new ItemTemplate();
    public int x;
    public int y;
    public int originX;
    public int originY;
    public int status;
    public boolean attempted;
    public long attemptTime;
}
