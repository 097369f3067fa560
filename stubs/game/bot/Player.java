// Thay cho client game: nhân vật trên bản đồ (bản thân, người chơi khác, NPC); các biến tĩnh là tùy chọn của client.
package game.bot;

public class Player {
    public static Player me;
    /** Túi đồ */
    public static ObjectList bag = new ObjectList();
    public static int bagSize = 20;
    public static boolean huntNormal = true;
    public static boolean huntElite;
    public static boolean huntLeader;
    /** Tránh người chơi thù địch */
    public static boolean avoidEnemies = true;
    /** Đổi khu khi không có việc gì làm */
    public static boolean autoChangeZone = true;
    /** Hồi sinh đồng đội */
    public static boolean autoRevive = true;
    /** Ưu tiên quái tinh anh / thủ lĩnh đã biết */
    public static boolean preferSpecialMobs = true;
    /** Tự buff */
    public static boolean autoBuff;
    public static boolean useSummonSkills;
    public static boolean allowSkill31;
    public static boolean healByPercent;
    public static int healPercent = 50;
    public int id;
    public String name;
    public int x;
    public int y;
    public int hp;
    public int maxHp;
    public int state;
    public int pkType;
    public int fightTargetId = -1;
    public int challengeTargetId = -1;
    public int pkPoint;
    /** Cấp của nhân vật */
    public int level;
    public int range;
    public long exp;
    public CharClass charClass = new CharClass();
    public Skill mySkill;
    public ObjectList skills = new ObjectList();
    public ObjectList effects = new ObjectList();
    /** Thú cưng */
    public Object companion;
    /** Đang chiến đấu */
    public boolean ready;
    public Mob focusedMob;
    public Player focusedChar;
    public ItemMap focusedItem;
    public AttackOrder[] attackOrders;
    public int facing = 1;
    public Object animation;

    public static Player getMe() {
        return me;
    }

    public Skill getSkill(int templateId) {
        for (int i = 0; i < this.skills.size(); ++i) {
            if (((Skill) this.skills.elementAt(i)).template.id == templateId) {
                return (Skill) this.skills.elementAt(i);
            }
        }
        return null;
    }

    public int getViewWidth() {
        return 20;
    }

    public int getViewHeight() {
        return 50;
    }

    public int getFacing() {
        return this.facing;
    }

    /** Hiện hoạt ảnh kỹ năng. */
    public void showAnimation(Object animation, int frame) {
        this.animation = animation;
    }

    /** Đưa bản thân tới (x, y). */
    public static void moveTo(int x, int y) {
        Service.send("move " + x + " " + y);
        if (x != me.x) {
            me.facing = x < me.x ? -1 : 1;
        }
        me.x = x;
        me.y = y;
    }

    /** Đi tới (x, y); nhân vật đã chết thì không đi được. */
    public static boolean tryMoveTo(int x, int y) {
        if (me.hp <= 0) {
            return false;
        }
        moveTo(x, y);
        return true;
    }

    public static boolean hasItem(int templateId) {
        return indexOfItem(templateId) != -1;
    }

    /** Vị trí trong túi của vật phẩm có mẫu templateId, hoặc -1. */
    public static int indexOfItem(int templateId) {
        Item item = findItem(templateId);
        return item == null ? -1 : item.index;
    }

    public static Item findItem(int templateId) {
        for (int i = 0; i < bag.size(); ++i) {
            if (((Item) bag.elementAt(i)).template.id == templateId) {
                return (Item) bag.elementAt(i);
            }
        }
        return null;
    }

    /** Số ô trống trong túi. */
    public static int freeBagSlots() {
        return bagSize - bag.size();
    }
}
