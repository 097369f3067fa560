// Stands in for the game client's item template.
package bot.task;

public class ItemInfo {
	public int id;
	public int category;
	/** Stacks with the same item in the bag. */
	public boolean stackable;
}
