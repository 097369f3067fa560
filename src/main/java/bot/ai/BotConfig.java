/*
 * Holds every auto-play setting as static fields the bots read on each pass. The static block runs
 * reset at class load, so lists exist and the -1 defaults are set before first use.
 */
package bot.ai;

// Thiết lập auto: điểm luyện, các điểm tuyến đường, danh sách khu, tên trưởng nhóm, vùng săn,
// người chơi bỏ qua và vật phẩm cần nhặt. reset() đặt lại giá trị mặc định.
public class BotConfig {
    /**
     * travelTo gets all four; the bots compare only map and zone with MapManager.
     */
    public static int spotMap;
    public static int spotZone;
    public static int spotX;
    public static int spotY;
    // mẫu quái cần săn; -1 săn mọi loại
    public static int mobType;
    // đánh người chơi
    public static boolean fightPlayers;
    // mời thách đấu người chơi có tên thay vì bật PK
    public static boolean inviteToDuel;
    public static boolean hasRoute;
    /**
     * Route x and y lists run in parallel; routeIndex starts at -1, before the first point.
     */
    public static EntityList routeXs;
    public static EntityList routeYs;
    public static int routeIndex;
    public static boolean useZones;
    /**
     * The zone list starts as an empty array with zoneIndex zero.
     */
    public static int[] zones;
    public static int zoneIndex;
    // tên trưởng nhóm
    public static String leaderName;
    // vùng săn: -1 săn cả bản đồ
    public static int huntRadius;
    public static int centerX;
    public static int centerY;
    // không nhặt gì
    public static boolean noPickup;
    // tầm nhặt: -1 nhặt khắp bản đồ
    public static int maxDistance;
    // không hiện hoạt ảnh kỹ năng
    public static boolean hideAnimations;
    public static EntityList ignored;
    // id mẫu vật phẩm cần nhặt; rỗng thì nhặt mọi vật phẩm
    public static EntityList wanted;
    public static Object currentProfile;

    static {
        reset();
    }

    /**
     * Assigns new lists instead of clearing old ones, so earlier references keep their entries.
     */
    public static void reset() {
        spotMap = 0;
        spotZone = 0;
        spotX = 0;
        spotY = 0;
        mobType = -1;
        fightPlayers = false;
        inviteToDuel = false;
        hasRoute = false;
        routeXs = new EntityList();
        routeYs = new EntityList();
        routeIndex = -1;
        useZones = false;
        zones = new int[0];
        zoneIndex = 0;
        leaderName = null;
        huntRadius = -1;
        centerX = 0;
        centerY = 0;
        noPickup = false;
        maxDistance = -1;
        hideAnimations = false;
        ignored = new EntityList();
        wanted = new EntityList();
        currentProfile = null;
    }

    public static boolean isIgnored(String name) {
        return ignored.contains(name);
    }

    public static boolean isWanted(ItemDef def) {
        // With wanted holding 2, def id 2 passes and id 5 is rejected; an empty list returns
        // before contains runs.
        return wanted.isEmpty() || wanted.contains(def.id);
    }
}
