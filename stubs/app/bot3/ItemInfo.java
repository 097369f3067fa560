// Stands in for the game client's item template.
package app.bot3;

public class ItemInfo {
    public int id;
    public int category;
    public boolean stackable;
}
