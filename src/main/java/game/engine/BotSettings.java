/*
 * Static settings read by the bot loops, where spotLevel plays the zone role against
 * GameMap.currentLevel; the static block runs reset() when the class loads, so the defaults hold
 * before first use.
 */
package game.engine;

// Cài đặt tự động: điểm luyện, các điểm đi tuần, danh sách khu, tên trưởng nhóm, vùng săn,
// người chơi bỏ qua và vật phẩm cần nhặt. reset() đặt lại giá trị mặc định.
public class BotSettings {
    // Điểm luyện: bản đồ, khu, x, y.
    public static int spotMap;
    /**
     * The bots compare this with GameMap.currentLevel to decide whether to travel; spotX and spotY
     * are passed on as the target point.
     */
    public static int spotLevel;
    public static int spotX;
    public static int spotY;
    // Loại quái cần săn; -1 là mọi loại.
    public static int typeFilter;
    // Tấn công người chơi.
    public static boolean autoAttack;
    // Mời người chơi có tên tới đấu thay vì chuyển sang thù địch.
    public static boolean preferDuel;
    // Đi theo các điểm cố định.
    public static boolean fixedPath;
    public static ObjectList candX;
    public static ObjectList candY;
    /**
     * This is -1 after reset(), while cycleIndex starts at 0.
     */
    public static int candidateIndex;
    // Đi theo danh sách khu.
    public static boolean useCycle;
    /**
     * This is an empty array after reset(), so a cycleIndex of 0 is not yet a valid index.
     */
    public static int[] cycleLevels;
    public static int cycleIndex;
    // Tên trưởng nhóm.
    public static String leaderName;
    // Vùng săn quanh tâm; -1 là cả bản đồ.
    public static int maxRange;
    public static int centerX;
    public static int centerY;
    // Không nhặt đồ.
    public static boolean skipPickup;
    // Tầm nhặt đồ; -1 là cả bản đồ.
    public static int maxDist;
    // Không hiện hiệu ứng kỹ năng.
    public static boolean hideAnimations;
    // Tên người chơi bỏ qua.
    public static ObjectList excluded;
    // Mã vật phẩm cần nhặt; rỗng là nhặt mọi vật phẩm.
    public static ObjectList wanted;
    // Bộ cài đặt đang dùng.
    public static Object activeProfile;

    static {
        reset();
    }

    public static void reset() {
        spotMap = 0;
        spotLevel = 0;
        spotX = 0;
        spotY = 0;
        typeFilter = -1;
        autoAttack = false;
        preferDuel = false;
        fixedPath = false;
        // Fresh lists replace the old ones, so a reference kept from before keeps its entries.
        candX = new ObjectList();
        candY = new ObjectList();
        candidateIndex = -1;
        useCycle = false;
        cycleLevels = new int[0];
        cycleIndex = 0;
        leaderName = null;
        maxRange = -1;
        centerX = 0;
        centerY = 0;
        skipPickup = false;
        maxDist = -1;
        hideAnimations = false;
        excluded = new ObjectList();
        wanted = new ObjectList();
        activeProfile = null;
    }

    /**
     * Membership test on excluded; an empty list excludes nobody.
     */
    public static boolean isExcluded(String name) {
        return excluded.contains(name);
    }

    public static boolean isWanted(ItemDef item) {
        // If wanted is empty, item is never read and the answer is true even for a null item;
        // otherwise item.id is looked up and a null item throws.
        return wanted.isEmpty() || wanted.contains(item.id);
    }
}
