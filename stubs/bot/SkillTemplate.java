// Stands in for the game client's skill template.
package bot;

public class SkillTemplate {
    public int id;
    public int type;
    public int buffGroup;
}
