// Stands in for the game client's item template, of a ground item and of a bag item.
package game.engine;

public class ItemDef {
    public int id;
    public int category;
    public boolean stackable;
}
