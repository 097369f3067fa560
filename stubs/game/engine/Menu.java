// Stands in for the game client's screen: the zone menu, with the players in each zone.
package game.engine;

public class Menu {
    public int[] options;

    /** Opens the zone menu with the zone item. */
    public void open() {
        NetClient.instance().openZones("openZoneItemMenu");
    }
}
