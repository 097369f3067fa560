// Stands in for the game client's map state: the map and zone self is on.
package bot;

public class TileMap {
    public static int mapId;
    public static int zoneId;
    public static int safeY;
    /** Maps that self may not enter while it has pk points. */
    public static ObjectList pkRestrictedMaps = new ObjectList();
    /** The client's list of maps, in its order. */
    public static ObjectList maps = new ObjectList();

    public static boolean isPkRestricted(int mapId) {
        return pkRestrictedMaps.contains(mapId);
    }

    /** Asks the server for the map and waits until it has loaded; a restricted map is refused. */
    public static boolean goToMap(int mapId) {
        if (isPkRestricted(mapId)) {
            return false;
        }
        Service.send("changeMap " + mapId);
        TileMap.mapId = mapId;
        return true;
    }

    /** Asks the server for a zone of this map. */
    public static void selectZone(int zoneId) {
        Service.send("selectZone " + zoneId);
        TileMap.zoneId = zoneId;
    }

    /** The stand-in's server answers at once, so the map has loaded when this is called. */
    public static void waitForMapLoad() {
    }

    /** The ground under (x, y): the stand-in's maps are flat. */
    public static int getGroundY(int x, int y) {
        return y;
    }

    public static int getTargetTypeFor(int mapId) {
        return maps.indexOf(mapId);
    }
}
