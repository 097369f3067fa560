// Stands in for the game client's screen state: what is on the map, the party and the on-screen log.
package unnamed;

public class World {
    public static ObjectList targets = new ObjectList();
    public static ObjectList players = new ObjectList();
    public static ObjectList items = new ObjectList();
    public static ObjectList partyMembers = new ObjectList();
    /** The attack effect of each of self's skills, in the order of its skills. */
    public static Object[] attackEffects = new Object[0];
    /** The animation of each skill template id. */
    public static Object[] skillAnimations = new Object[0];
    private static final Menu menu = new Menu();

    public static Menu getMenu() {
        return menu;
    }

    public static Player findPlayer(int id) {
        for (int i = 0; i < players.size(); ++i) {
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
