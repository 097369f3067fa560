// Stands in for the game client's bag item.
package bot.task;

public class SkillSlot {
	public int index;
	public ItemInfo item;
}
