// Stands in for the game client's item lying on the map.
package app.bot;

public class WorldItem {
   public int id;
   public ItemDef def = new ItemDef();
   public int x;
   public int y;
   public int tileX;
   public int tileY;
   public int state;
   public boolean picked;
   public long pickedAt;
}
