/*
 * Static name list; accepts tests membership, so an empty list accepts nobody.
 */
package game.engine;

// Tên những người chơi cần tấn công.
public class MonsterFilter {
    public static ObjectList names = new ObjectList();

    public static boolean accepts(String name) {
        return names.contains(name);
    }
}
