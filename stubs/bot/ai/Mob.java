// Thay cho con quái trên bản đồ của game client.
package bot.ai;

public class Mob {
    public int id;
    // id mẫu quái
    public int typeId;
    public int x;
    public int y;
    public int tileX;
    public int tileY;
    public int hp;
    public int maxHp;
    // trạng thái: 0 và 1 không đánh được
    public int state;
    // hạng: 0 thường, 1 tinh anh, 2 thủ lĩnh
    public int kind;
    public boolean urgent;
    public boolean rooted;
    public boolean silenced;
    public boolean blinded;
    private final MobStats template = new MobStats();

    public MobStats stats() {
        return this.template;
    }
}
