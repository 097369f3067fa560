// Stands in for the game client's bag item.
package app.bot2;

public class InventoryItem {
  public int index;
  
  public ItemTemplate template;
}
