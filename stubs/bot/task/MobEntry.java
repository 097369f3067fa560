// Stands in for the game client's item lying on the map.
package bot.task;

public class MobEntry {
	public int id;
	public ItemInfo info = new ItemInfo();
	public int x;
	public int y;
	public int originX;
	public int originY;
	public int state;
	public boolean done;
	public long doneTime;
}
