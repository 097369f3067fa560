// Stands in for the game client's screen state: what is on the map, the party and the on-screen log.
package app.bot3;

public class GameWorld {
    public static VectorList targetList = new VectorList();
    public static VectorList playerList = new VectorList();
    public static VectorList itemList = new VectorList();
    public static VectorList partyList = new VectorList();
    /** The attack effect of each of self's skills, in the order of its skills. */
    public static Object[] attackEffects = new Object[0];
    /** The animation of each skill template id. */
    public static Object[] skillAnimations = new Object[0];
    private static final Screen screen = new Screen();

    public static Screen screen() {
        return screen;
    }

    public static Player findPlayer(int id) {
        for (int i = 0; i < playerList.size(); ++i) {
            if (((Player) playerList.elementAt(i)).id == id) {
                return (Player) playerList.elementAt(i);
            }
        }

        return null;
    }

    public static void message(String text) {
        System.out.println("screen: " + text);
    }
}
