// Stands in for the game client's skill template.
package unnamed;

public class SkillInfo {
    public int id;
    public int kind;
    public int buffId;
}
