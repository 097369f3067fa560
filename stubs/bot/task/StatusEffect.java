// Stands in for the game client's effect on a character.
package bot.task;

public class StatusEffect {
	public EffectInfo info = new EffectInfo();
	public int startTime;
	public int duration;
}
