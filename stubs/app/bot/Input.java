// Stands in for the game client's map state: the map and zone self is on.
package app.bot;

public class Input {
   public static int mapId;
   public static int zoneId;
   public static int cursorY;
   /** Maps that self may not enter. */
   public static ObjectList restrictedMaps = new ObjectList();
   /** The client's list of maps, in its order. */
   public static ObjectList maps = new ObjectList();

   public static boolean isRestricted(int map) {
      return restrictedMaps.contains(map);
   }

   /** Asks the server for map and waits until it has loaded; a map that self may not enter is refused. */
   public static boolean changeMap(int map) {
      if (isRestricted(map)) {
         return false;
      }

      Client.send("changeMap " + map);
      mapId = map;
      return true;
   }

   /** Asks the server for zone of this map. */
   public static void selectZone(int zone) {
      Client.send("selectZone " + zone);
      zoneId = zone;
   }

   /** The stand-in's server answers at once, so the map has loaded when this is called. */
   public static void waitForMap() {
   }

   /** The ground under (x, y): the stand-in's maps are flat. */
   public static int groundY(int x, int y) {
      return y;
   }

   public static int indexOf(int map) {
      return maps.indexOf(map);
   }
}
