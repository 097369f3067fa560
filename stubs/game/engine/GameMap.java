// Stands in for the game client's map state: the map and zone (level) self is on.
package game.engine;

public class GameMap {
    public static int currentMap;
    public static int currentLevel;
    public static int viewY;
    /** Maps that self may not enter. */
    public static ObjectList towns = new ObjectList();
    /** The client's list of maps, in its order. */
    public static ObjectList maps = new ObjectList();

    public static boolean isTown(int map) {
        return towns.contains(map);
    }

    /** Asks the server for the map and waits until it has loaded; a map that self may not enter is refused. */
    public static boolean changeMap(int map) {
        if (isTown(map)) {
            return false;
        }
        NetClient.send("changeMap " + map);
        currentMap = map;
        return true;
    }

    /** Asks the server for a zone of this map. */
    public static void setChannel(int level) {
        NetClient.send("selectZone " + level);
        currentLevel = level;
    }

    /** The stand-in's server answers at once, so the map has loaded when this is called. */
    public static void waitForLoad() {
    }

    /** The ground under (x, y): the stand-in's maps are flat. */
    public static int elevationAt(int x, int y) {
        return y;
    }

    public static int levelIndex(int map) {
        return maps.indexOf(map);
    }
}
