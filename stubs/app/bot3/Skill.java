// Stands in for the game client's learned skill.
package app.bot3;

public class Skill {
    public SkillInfo info = new SkillInfo();
    public int cooldown;
    public int rangeX;
    public int rangeY;
    public int maxTargets;
    public long lastUsed;
    public boolean used;

    /** The cooldown since the last use has passed. */
    public boolean ready() {
        return System.currentTimeMillis() - this.lastUsed >= this.cooldown;
    }
}
