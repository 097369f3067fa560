// Stands in for the game client's map state: the map (key) and zone (slot) self is on.
package app.bot;

public class Input {
   public static int lastKey;
   public static int currentSlot;
   public static int cursorY;
   /** Maps that self may not enter. */
   public static ObjectList healKeys = new ObjectList();
   /** The client's list of maps, in its order. */
   public static ObjectList keys = new ObjectList();

   public static boolean isHealKey(int key) {
      return healKeys.contains(key);
   }

   /** Asks the server for map key and waits until it has loaded; a map that self may not enter is refused. */
   public static boolean isAllowed(int key) {
      if (isHealKey(key)) {
         return false;
      }

      Client.send("changeMap " + key);
      lastKey = key;
      return true;
   }

   /** Asks the server for zone slot of this map. */
   public static void setState(int slot) {
      Client.send("selectZone " + slot);
      currentSlot = slot;
   }

   /** The stand-in's server answers at once, so the map has loaded when this is called. */
   public static void refresh() {
   }

   /** The ground under (x, y): the stand-in's maps are flat. */
   public static int slotAt(int x, int y) {
      return y;
   }

   public static int indexOf(int key) {
      return keys.indexOf(key);
   }
}
