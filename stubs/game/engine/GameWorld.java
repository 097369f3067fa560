// Stands in for the game client's screen state: what is on the map, the party and the on-screen log.
package game.engine;

public class GameWorld {
    public static ObjectList monsters = new ObjectList();
    public static ObjectList players = new ObjectList();
    /** The items lying on the map. */
    public static ObjectList targets = new ObjectList();
    public static ObjectList party = new ObjectList();
    /** The attack effect of each of self's skills, in the order of its skills. */
    public static Object[] attackEffects = new Object[0];
    /** The animation of each skill template id. */
    public static Object[] skillAnimations = new Object[0];
    private static final Menu screen = new Menu();

    public static Menu menu() {
        return screen;
    }

    public static Player findPlayer(int id) {
        for (int i = 0; i < players.size(); i++) {
            if (((Player) players.elementAt(i)).id == id) {
                return (Player) players.elementAt(i);
            }
        }
        return null;
    }

    public static void log(String text) {
        System.out.println("screen: " + text);
    }
}
