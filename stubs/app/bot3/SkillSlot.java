// Stands in for the game client's bag item.
package app.bot3;

public class SkillSlot {
    public int index;
    public ItemInfo info;
}
