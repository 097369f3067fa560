// Stands in for the game client's attack entry: a monster or a character, and the attack effect.
package bot.task;

public class TargetEntry {
	public Object effect;
	public Mob mob;
	public Player player;
}
