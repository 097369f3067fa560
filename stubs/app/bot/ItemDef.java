// Stands in for the game client's item template.
package app.bot;

public class ItemDef {
   public int id;
   public int category;
   public boolean stackable;
}
