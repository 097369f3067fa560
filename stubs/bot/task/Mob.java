// Stands in for the game client's monster on the map.
package bot.task;

public class Mob {
	public int attackId;
	/** The template id. */
	public int templateId;
	public int px;
	public int py;
	/** Where it spawned. */
	public int tx;
	public int ty;
	public int hp;
	public int maxHp;
	public int state;
	/** 0 normal, 1 elite, 2 boss. */
	public int rank;
	public boolean isBoss;
	public boolean effectLocked;
	public boolean canDebuff;
	public boolean canSlow;
	private final MobTemplate template = new MobTemplate();

	public MobTemplate getTemplate() {
		return template;
	}
}
