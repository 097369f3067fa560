// Stands in for the game client's bag item.
package bot;

public class Item {
    public int index;
    public ItemTemplate template;
}
