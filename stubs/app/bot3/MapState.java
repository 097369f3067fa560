// Stands in for the game client's map state: the map and zone self is on.
package app.bot3;

public class MapState {
    public static int mapId;
    public static int zoneId;
    public static int mapBottom;
    /** Maps that self may not enter. */
    public static VectorList restrictedMaps = new VectorList();
    /** The client's list of maps, in its order. */
    public static VectorList maps = new VectorList();

    public static boolean isRestricted(int map) {
        return restrictedMaps.contains(map);
    }

    /** Asks the server for the map and waits until it has loaded; a map that self may not enter is refused. */
    public static boolean enterMap(int map) {
        if (isRestricted(map)) {
            return false;
        }

        ActionSender.send("changeMap " + map);
        mapId = map;
        return true;
    }

    /** Asks the server for a zone of this map. */
    public static void selectZone(int zone) {
        ActionSender.send("selectZone " + zone);
        zoneId = zone;
    }

    /** The stand-in's server answers at once, so the map has loaded when this is called. */
    public static void waitForLoad() {
    }

    /** The ground under (x, y): the stand-in's maps are flat. */
    public static int groundY(int x, int y) {
        return y;
    }

    public static int stateForMap(int map) {
        return maps.indexOf(map);
    }
}
