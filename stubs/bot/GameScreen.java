// Stands in for the game client's screen: what is on the map, the party, the zone menu and the on-screen log.
package bot;

public class GameScreen {
    private static final GameScreen screen = new GameScreen();
    public static ObjectList mobs = new ObjectList();
    public static ObjectList chars = new ObjectList();
    public static ObjectList itemMaps = new ObjectList();
    public static ObjectList partyMembers = new ObjectList();
    /** The attack effect of each of self's skills, in the order of its skills. */
    public static Object[] attackEffects = new Object[0];
    /** The skill paint of each skill template id. */
    public static Object[] skillPaints = new Object[0];
    /** Players in each zone, as the zone menu shows them; null until the menu arrives. */
    public int[] zonePlayerCounts;

    public static GameScreen getInstance() {
        return screen;
    }

    /** Opens the zone menu with the zone item. */
    public void openZoneItemMenu() {
        Service.getInstance().openZones("openZoneItemMenu");
    }

    public static Char findNpc(int charId) {
        for (int i = 0; i < chars.size(); i++) {
            if (((Char) chars.elementAt(i)).charId == charId) {
                return (Char) chars.elementAt(i);
            }
        }
        return null;
    }

    public static void addInfo(String text) {
        System.out.println("screen: " + text);
    }
}
