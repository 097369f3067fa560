// Stands in for the game client's learned skill.
package unnamed;

public class Skill {
    public SkillInfo info = new SkillInfo();
    public int cooldown;
    public int rangeX;
    public int rangeY;
    public int maxTargets;
    public long lastUsed;
    public boolean fired;

    /** The cooldown since the last use has passed. */
    public boolean isReady() {
        return System.currentTimeMillis() - this.lastUsed >= this.cooldown;
    }
}
