/*
 * Static settings that the bot loops read; the static block runs reset() when the class loads, so
 * every field starts at its default before first use.
 */
package game.bot;

// Cài đặt tự động: điểm luyện, các điểm đường đi, danh sách khu, trưởng nhóm, vùng săn,
// người chơi bỏ qua và vật phẩm cần nhặt. reset() đưa về mặc định.
public class AutoConfig {
    // Điểm luyện: bản đồ, khu, tọa độ
    public static int spotMap;
    public static int spotZone;
    public static int spotX;
    public static int spotY;
    // Id mẫu quái cần đánh; -1 đánh mọi loại
    public static int mobTemplate;
    // Đánh người chơi
    public static boolean attackPlayers;
    // Mời người chơi trong danh sách thách đấu thay vì bật PK
    public static boolean duelMode;
    /**
     * Route mode flag; pathIndex starts at -1 after reset(), while zoneListIndex starts at 0.
     */
    public static boolean followPath;
    public static ObjectList pathX;
    public static ObjectList pathY;
    public static int pathIndex;
    public static boolean useZoneList;
    /**
     * This is empty after reset(), so the 0 in zoneListIndex does not yet index a real entry.
     */
    public static int[] zoneList;
    public static int zoneListIndex;
    // Tên trưởng nhóm
    public static String leaderName;
    // Vùng săn: -1 săn cả bản đồ
    public static int maxDistance;
    public static int centerX;
    public static int centerY;
    // Không nhặt đồ
    public static boolean noPick;
    // Phạm vi nhặt: -1 nhặt khắp bản đồ
    public static int pickRange;
    // Không hiện hoạt ảnh kỹ năng
    public static boolean silent;
    public static ObjectList ignored;
    // Id mẫu vật phẩm cần nhặt; rỗng thì nhặt mọi vật phẩm
    public static ObjectList wanted;
    /**
     * Only reset() writes it in this class, setting it to null.
     */
    public static Object current;

    static {
        reset();
    }

    public static void reset() {
        spotMap = 0;
        spotZone = 0;
        spotX = 0;
        spotY = 0;
        mobTemplate = -1;
        attackPlayers = false;
        duelMode = false;
        followPath = false;
        // reset() builds new lists, so any reference kept to an old one keeps its old entries.
        pathX = new ObjectList();
        pathY = new ObjectList();
        pathIndex = -1;
        useZoneList = false;
        zoneList = new int[0];
        zoneListIndex = 0;
        leaderName = null;
        maxDistance = -1;
        centerX = 0;
        centerY = 0;
        noPick = false;
        pickRange = -1;
        silent = false;
        ignored = new ObjectList();
        wanted = new ObjectList();
        current = null;
    }

    /**
     * Membership test on ignored; an empty list ignores nobody.
     */
    public static boolean isIgnored(String name) {
        return ignored.contains(name);
    }

    public static boolean isWanted(ItemTemplate template) {
        // With wanted empty, template is never read, so even a null template returns true;
        // otherwise template.id is looked up and a null template throws.
        return wanted.isEmpty() || wanted.contains(template.id);
    }
}
