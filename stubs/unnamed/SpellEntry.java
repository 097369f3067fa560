// Stands in for the game client's bag item.
package unnamed;

public class SpellEntry {
    public int slot;
    public ItemInfo info;
}
