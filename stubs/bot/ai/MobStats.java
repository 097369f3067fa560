// Thay cho mẫu quái của game client.
package bot.ai;

public class MobStats {
    // máu gốc của mẫu quái
    public int baseHp;
}
