// Stands in for the game client's item lying on the map.
package app.bot2;

public class WorldItem {
  public int id;
  
  public ItemTemplate template = new ItemTemplate();
  
  public int x;
  
  public int y;
  
  public int spawnX;
  
  public int spawnY;
  
  public int state;
  
  public boolean picked;
  
  public long pickTime;
}
