// Stands in for the game client's learned skill.
package game;

public class Skill {
    public SkillTemplate template = new SkillTemplate();

    public int cooldown;

    public int rangeX;

    public int rangeY;

    public int maxTargets;

    public long lastUse;

    public boolean used;

    /** The cooldown since the last use has not passed yet. */
    public boolean isCoolingDown() {
        return System.currentTimeMillis() - this.lastUse < this.cooldown;
    }
}
