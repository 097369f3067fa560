// Stands in for the game client's item template.
package unnamed;

public class ItemInfo {
    public int id;
    public int category;
    public boolean stackable;
}
