// Stands in for the game client's item template.
package game;

public class ItemTemplate {
    public int id;

    public int type;

    public boolean requiresItem;
}
