// Stands in for the game client's screen: the zone menu, with the players in each zone.
package app.bot3;

public class Screen {
    public int[] playersPerZone;

    /** Opens the zone menu with the zone item. */
    public void openZoneItemMenu() {
        ActionSender.instance().openZones("openZoneItemMenu");
    }
}
