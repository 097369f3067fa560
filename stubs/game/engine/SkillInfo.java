// Stands in for the game client's skill template.
package game.engine;

public class SkillInfo {
    public int id;
    public int kind;
    public int effectId;
}
