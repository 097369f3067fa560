// Thay cho kỹ năng đã học của game client.
package bot.ai;

public class Skill {
    public SkillDef def = new SkillDef();
    public int cooldown;
    public int rangeX;
    public int rangeY;
    public int maxTargets;
    public long lastUsed;
    public boolean queued;

    // Đã hết thời gian hồi kể từ lần dùng trước.
    public boolean isReady() {
        return System.currentTimeMillis() - this.lastUsed >= this.cooldown;
    }
}
