// Stands in for the game client's screen: what is on the map, the party, the zone menu and the on-screen log.
package game;

public class World {
    private static final World screen = new World();

    public static ObjectList mobs = new ObjectList();

    public static ObjectList players = new ObjectList();

    public static ObjectList items = new ObjectList();

    public static ObjectList partyMembers = new ObjectList();

    /** The attack effect of each of self's skills, in the order of its skills. */
    public static Object[] attackEffects = new Object[0];

    /** The animation of each skill template id. */
    public static Object[] skillEffects = new Object[0];

    /** Players in each zone, as the zone menu shows them. */
    public int[] zonePlayerCounts;

    public static World getInstance() {
        return screen;
    }

    /** Opens the zone menu with the zone item. */
    public void requestZones() {
        Network.getInstance().openZones("openZoneItemMenu");
    }

    public static Player findNpc(int id) {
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
