// Stands in for the game client's monster template.
package bot.task;

public class MobTemplate {
	/** The base hp. */
	public int baseHp;
}
