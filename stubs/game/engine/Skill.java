// Stands in for the game client's learned skill.
package game.engine;

public class Skill {
    public SkillInfo info = new SkillInfo();
    public int cooldown;
    public int rangeX;
    public int rangeY;
    public int maxTargets;
    public long lastUsed;
    public boolean active;

    /** The cooldown since the last use has passed. */
    public boolean isReady() {
        return System.currentTimeMillis() - this.lastUsed >= this.cooldown;
    }
}
