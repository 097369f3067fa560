// Stands in for the game client's learned skill.
package bot.task;

public class Skill {
	public SkillDef def = new SkillDef();
	public int cooldown;
	public int rangeX;
	public int rangeY;
	public int maxTargets;
	public long lastUse;
	public boolean used;

	/** The cooldown since the last use has passed. */
	public boolean isReady() {
		return System.currentTimeMillis() - lastUse >= cooldown;
	}
}
