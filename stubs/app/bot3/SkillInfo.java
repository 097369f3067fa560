// Stands in for the game client's skill template.
package app.bot3;

public class SkillInfo {
    public int id;
    public int kind;
    public int effectCode;
}
