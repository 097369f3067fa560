// Stands in for the game client's screen: what is on the map, the party, the zone menu and the on-screen log.
package app.bot2;

public class World {
  public static ObjectList mobs = new ObjectList();
  
  public static ObjectList players = new ObjectList();
  
  public static ObjectList items = new ObjectList();
  
  public static ObjectList party = new ObjectList();
  
  /** The attack effect of each of self's skills, in the order of its skills. */
  public static Object[] attackEffects = new Object[0];
  
  /** The animation of each skill template id. */
  public static Object[] skillAnimations = new Object[0];
  
  private static final World screen = new World();
  
  /** Players in each zone of the map, once the zone menu has opened. */
  public int[] zoneCounts;
  
  public static World getInstance() { return screen; }
  
  public static Player findNpc(int id) {
    for (int i = 0; i < players.size(); i++) {
      if (((Player)players.elementAt(i)).id == id)
        return (Player)players.elementAt(i); 
    } 
    return null;
  }
  
  public static void log(String text) { System.out.println("screen: " + text); }
  
  /** Opens the zone menu with the zone item. */
  public void useZoneItem() { PacketSender.getInstance().openZones("openZoneItemMenu"); }
}
