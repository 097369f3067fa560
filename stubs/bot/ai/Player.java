// Thay cho nhân vật của game client: bản thân, người chơi khác và NPC; các trường static là tùy chọn của client.
package bot.ai;

public class Player {
    public static Player me;
    // túi đồ: các SkillRef
    public static EntityList bag = new EntityList();
    public static int bagSize = 20;
    // săn quái thường, tinh anh, thủ lĩnh
    public static boolean huntNormal = true;
    public static boolean huntElite;
    public static boolean huntBoss;
    // tránh người chơi thù địch đang theo dõi
    public static boolean avoidPlayers = true;
    // đổi khu khi không còn việc
    public static boolean autoCycle = true;
    // hồi sinh thành viên tổ đội
    public static boolean autoRevive = true;
    // ưu tiên tinh anh và thủ lĩnh trong hàng chờ
    public static boolean preferQueued = true;
    // dùng buff
    public static boolean autoBuff;
    public static boolean buffWithoutPet;
    public static boolean autoHeal;
    public static boolean conserveMp;
    public static int thresholdPercent = 50;
    // id nhân vật
    public int id;
    public String name;
    public int x;
    public int y;
    public int hp;
    public int maxHp;
    // cấp nhân vật
    public int level;
    // điểm PK
    public int pkPoints;
    public int state;
    // kiểu PK
    public int pkType;
    // id nhân vật đang thách đấu, id nhân vật đang truy sát
    public int duelId = -1;
    public int huntId = -1;
    public int slot;
    public long sessionId;
    public Profile profile = new Profile();
    public Skill basicSkill;
    public EntityList skills = new EntityList();
    public EntityList effects = new EntityList();
    // thú cưng
    public Object pet;
    public boolean canHeal;
    public Mob attackTarget;
    public Player focus;
    public Spawn pendingSpawn;
    public SelectionEntry[] selection;
    public int facing = 1;
    public Object animation;

    public static Player current() {
        return me;
    }

    public Skill skillAt(int id) {
        for (int i = 0; i < this.skills.size(); ++i) {
            if (((Skill) this.skills.elementAt(i)).def.id == id) {
                return (Skill) this.skills.elementAt(i);
            }
        }
        return null;
    }

    public int halfWidth() {
        return 20;
    }

    public int halfHeight() {
        return 50;
    }

    public int facing() {
        return this.facing;
    }

    public void playAnimation(Object animation, int frame) {
        this.animation = animation;
    }

    public static boolean hasItem(int id) {
        return findItemSlot(id) != -1;
    }

    // Dịch chuyển bản thân tới (x, y).
    public static void moveTo(int x, int y) {
        NetworkClient.send("move " + x + " " + y);
        if (x != me.x) {
            me.facing = x < me.x ? -1 : 1;
        }
        me.x = x;
        me.y = y;
    }

    // Đi bộ tới (x, y); nhân vật đã chết thì không đi được.
    public static boolean walkTo(int x, int y) {
        if (me.hp <= 0) {
            return false;
        }
        moveTo(x, y);
        return true;
    }

    // Ô trong túi của vật phẩm có id mẫu này, hoặc -1.
    public static int findItemSlot(int id) {
        SkillRef ref = findItem(id);
        return ref == null ? -1 : ref.slot;
    }

    public static SkillRef findItem(int id) {
        for (int i = 0; i < bag.size(); ++i) {
            if (((SkillRef) bag.elementAt(i)).def.id == id) {
                return (SkillRef) bag.elementAt(i);
            }
        }
        return null;
    }

    // Số ô trống trong túi.
    public static int freeBagSlots() {
        return bagSize - bag.size();
    }
}
