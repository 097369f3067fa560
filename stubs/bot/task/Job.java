// Stands in for the game client's character class: its id and the skill template of each slot.
package bot.task;

public class Job {
	public int id;
	public int[] skillIds;
}
