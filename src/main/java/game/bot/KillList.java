/*
 * Shared static name list; contains returns false for every name until one is added.
 */
package game.bot;

// Tên các người chơi cần đánh.
public class KillList {
    public static ObjectList names = new ObjectList();

    public static boolean contains(String name) {
        return names.contains(name);
    }
}
