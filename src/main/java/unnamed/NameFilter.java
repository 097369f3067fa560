/*
 * Static name list; isAllowedName is false for every name while the list is empty.
 */
package unnamed;

/**
 * The names of the players to attack.
 */
public class NameFilter {
    public static ObjectList names = new ObjectList();

    public static boolean isAllowedName(String name) {
        return names.contains(name);
    }
}
