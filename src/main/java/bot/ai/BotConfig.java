package bot.ai;

// Thiết lập auto: điểm luyện, các điểm tuyến đường, danh sách khu, tên trưởng nhóm, vùng săn,
// người chơi bỏ qua và vật phẩm cần nhặt. reset() đặt lại giá trị mặc định.
public class BotConfig {
    public static int spotMap;
    public static int spotZone;
    public static int spotX;
    public static int spotY;
    // mẫu quái cần săn; -1 săn mọi loại
    public static int mobType;
    // đánh người chơi
    public static boolean followFocus;
    // mời thách đấu người chơi có tên thay vì bật PK
    public static boolean dragMode;
    public static boolean hasRoute;
    public static EntityList targetXs;
    public static EntityList targetYs;
    public static int index;
    public static boolean useCycle;
    public static int[] cycleSlots;
    public static int cycleIndex;
    // tên trưởng nhóm
    public static String requiredName;
    // vùng săn: -1 săn cả bản đồ
    public static int huntRadius;
    public static int centerX;
    public static int centerY;
    // không nhặt gì
    public static boolean disabled;
    // tầm nhặt: -1 nhặt khắp bản đồ
    public static int maxDistance;
    // không hiện hoạt ảnh kỹ năng
    public static boolean keepSkill;
    public static EntityList ignored;
    // id mẫu vật phẩm cần nhặt; rỗng thì nhặt mọi vật phẩm
    public static EntityList wanted;
    public static Object pendingTarget;

    static {
        reset();
    }

    public static void reset() {
        spotMap = 0;
        spotZone = 0;
        spotX = 0;
        spotY = 0;
        mobType = -1;
        followFocus = false;
        dragMode = false;
        hasRoute = false;
        targetXs = new EntityList();
        targetYs = new EntityList();
        index = -1;
        useCycle = false;
        cycleSlots = new int[0];
        cycleIndex = 0;
        requiredName = null;
        huntRadius = -1;
        centerX = 0;
        centerY = 0;
        disabled = false;
        maxDistance = -1;
        keepSkill = false;
        ignored = new EntityList();
        wanted = new EntityList();
        pendingTarget = null;
    }

    public static boolean isIgnored(String name) {
        return ignored.contains(name);
    }

    public static boolean isTarget(ItemDef def) {
        return wanted.isEmpty() || wanted.contains(def.id);
    }
}
