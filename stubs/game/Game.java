// Stands in for the game client's map state: the map and zone self is on.
package game;

public class Game {
    public static int mapId;

    public static int zoneId;

    public static int safeY;

    /** Maps that self may not enter. */
    public static ObjectList restrictedMaps = new ObjectList();

    /** The client's list of maps, in its order. */
    public static ObjectList maps = new ObjectList();

    public static boolean isRestrictedMap(int mapId) {
        return restrictedMaps.contains(mapId);
    }

    /** Asks the server for the map and waits until it has loaded; a map that self may not enter is refused. */
    public static boolean enterMap(int mapId) {
        if (isRestrictedMap(mapId)) {
            return false;
        }

        Network.send("changeMap " + mapId);
        Game.mapId = mapId;

        return true;
    }

    /** Asks the server for a zone of this map. */
    public static void setZone(int zoneId) {
        Network.send("selectZone " + zoneId);
        Game.zoneId = zoneId;
    }

    /** The stand-in's server answers at once, so the map has loaded when this is called. */
    public static void waitLoaded() {
    }

    /** The ground under (x, y): the stand-in's maps are flat. */
    public static int getGroundY(int x, int y) {
        return y;
    }

    public static int getModeForMap(int mapId) {
        return maps.indexOf(mapId);
    }
}
