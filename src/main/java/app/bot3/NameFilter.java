/*
 * accepts is true only for a name already in the shared list.
 */
package app.bot3;

/**
 * The names of the players to attack.
 */
public class NameFilter {
    public static VectorList names = new VectorList();

    public static boolean accepts(String name) {
        return names.contains(name);
    }
}
