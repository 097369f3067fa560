// Stands in for the game client's screen: the zone menu, with the players in each zone.
package app.bot;

public class Ui {
   public int[] playerCounts;

   /** Opens the zone menu with the zone item. */
   public void openZoneItemMenu() {
      Client.get().openZones("openZoneItemMenu");
   }
}
