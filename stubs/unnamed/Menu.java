// Stands in for the game client's screen: the zone menu, with the players in each zone.
package unnamed;

public class Menu {
    public int[] entries;

    /** Opens the zone menu with the zone item. */
    public void open() {
        Connection.getInstance().openZones("openZoneItemMenu");
    }
}
