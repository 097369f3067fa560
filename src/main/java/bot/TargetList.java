/*
 * isTarget is true only for a name already in the shared list.
 */
package bot;

/**
 * The names of the players to attack.
 */
public class TargetList {

    public static ObjectList names = new ObjectList();

    public static boolean isTarget(String name) {
        return names.contains(name);
    }
}
