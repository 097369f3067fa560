// Stands in for the game client's bag item.
package game;

public class SlotRef {
    public int index;

    public ItemTemplate template;
}
