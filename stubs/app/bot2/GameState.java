// Stands in for the game client's map state: the map and zone self is on.
package app.bot2;

import java.util.HashMap;
import java.util.Map;

public class GameState {
  public static int mapId;
  
  public static int zoneId;
  
  /** The safe row of the map. */
  public static int groundY;
  
  /** Maps that self may not enter. */
  public static ObjectList restrictedMaps = new ObjectList();
  
  /** The special skill of a map. */
  public static Map<Integer, Integer> specialSkills = new HashMap<>();
  
  public static boolean isRestrictedMap(int mapId) { return restrictedMaps.contains(mapId); }
  
  /** Asks the server for the map and waits until it has loaded; a map that self may not enter is refused. */
  public static boolean tryChangeMap(int mapId) {
    if (isRestrictedMap(mapId))
      return false; 
    PacketSender.send("changeMap " + mapId);
    GameState.mapId = mapId;
    return true;
  }
  
  /** Asks the server for a zone of this map. */
  public static void selectZone(int zone) {
    PacketSender.send("selectZone " + zone);
    zoneId = zone;
  }
  
  /** The stand-in's server answers at once, so the map has loaded when this is called. */
  public static void awaitUpdate() {}
  
  /** The ground under (x, y): the stand-in's maps are flat. */
  public static int groundYAt(int x, int y) { return y; }
  
  public static int specialSkillFor(int mapId) { return specialSkills.getOrDefault(mapId, -1); }
}
