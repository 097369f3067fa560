// Stands in for the game client's effect template.
package bot.task;

public class EffectInfo {
	public int id;
	public int type;
}
