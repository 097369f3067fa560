/*
 * isAllowed is true only for a name already in the shared list.
 */
package bot.ai;

// Tên những người chơi cần đánh.
public class NameFilter {
    public static EntityList names = new EntityList();

    public static boolean isAllowed(String name) {
        return names.contains(name);
    }
}
