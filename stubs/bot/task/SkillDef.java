// Stands in for the game client's skill template.
package bot.task;

public class SkillDef {
	public int id;
	public int type;
	public int effectId;
}
