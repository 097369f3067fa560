// Stands in for the game client's bag item.
package game.engine;

public class ItemRef {
    public int slot;
    public ItemDef def;
}
