// Thay cho client game: kỹ năng nhân vật đã học.
package game.bot;

public class Skill {
    public SkillTemplate template = new SkillTemplate();
    public int cooldown;
    public int rangeX;
    public int rangeY;
    public int maxTargets;
    public long lastUseTime;
    public boolean justUsed;

    /** Kỹ năng còn đang hồi: chưa hết thời gian hồi kể từ lần dùng cuối. */
    public boolean isCoolingDown() {
        return System.currentTimeMillis() - this.lastUseTime < this.cooldown;
    }
}
