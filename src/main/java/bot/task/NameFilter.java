/*
 * A shared static name list; isAllowed is false for every name while it is empty.
 */
package bot.task;

/**
 * The names of the players to attack.
 */
public class NameFilter {
	public static ObjectList names = new ObjectList();

	public static boolean isAllowed(String name) {
		return names.contains(name);
	}
}
