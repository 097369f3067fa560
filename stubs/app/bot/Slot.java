// Stands in for the game client's bag item.
package app.bot;

public class Slot {
   public int index;
   public ItemDef item;
}
