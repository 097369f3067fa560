// Stands in for the game client's skill template.
package game;

public class SkillTemplate {
    public int id;

    public int type;

    public int effectId;
}
