// Stands in for the game client's map state: the map and zone self is on.
package unnamed;

public class MapState {
    public static int mapId;
    public static int zoneId;
    public static int baseY;
    /** Maps that self may not enter. */
    public static ObjectList restricted = new ObjectList();
    /** The client's list of maps, in its order. */
    public static ObjectList maps = new ObjectList();

    public static boolean isRestricted(int map) {
        return restricted.contains(map);
    }

    /** Asks the server for a map and waits until it has loaded; a map that self may not enter is refused. */
    public static boolean changeMap(int map) {
        if (isRestricted(map)) {
            return false;
        }

        Connection.send("changeMap " + map);
        mapId = map;
        return true;
    }

    /** Asks the server for a zone of this map. */
    public static void selectZone(int zone) {
        Connection.send("selectZone " + zone);
        zoneId = zone;
    }

    /** The stand-in's server answers at once, so the map has loaded when this is called. */
    public static void waitForLoad() {
    }

    /** The ground under (x, y): the stand-in's maps are flat. */
    public static int computeY(int x, int y) {
        return y;
    }

    public static int getIndex(int map) {
        return maps.indexOf(map);
    }
}
