/*
 * Static name list; contains is false for all names while it is empty.
 */
package game;

/**
 * The names of the players to attack.
 */
public class Blacklist {

    public static ObjectList names = new ObjectList();

    public static boolean contains(String name) {
        return names.contains(name);
    }
}
