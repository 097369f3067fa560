// Stands in for the game server's attack info: its id selects the attack effect.
package bot.task;

public class MapInfo {
	public int id;

	public MapInfo(int id) {
		this.id = id;
	}
}
