// Stands in for the game client's bag item.
package app.bot;

public class Slot {
   public int key;
   public ItemDef item;
}
