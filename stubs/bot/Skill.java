// Stands in for the game client's learned skill.
package bot;

public class Skill {
    public SkillTemplate template = new SkillTemplate();
    public int coolDown;
    public int rangeX;
    public int rangeY;
    public int maxTargets;
    public long lastTimeUse;
    public boolean used;

    /** Still cooling down: the cooldown since the last use has not passed yet. */
    public boolean isCoolingDown() {
        return System.currentTimeMillis() - this.lastTimeUse < this.coolDown;
    }
}
