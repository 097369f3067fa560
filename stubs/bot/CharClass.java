// Stands in for the game client's character class: its id and the skill template of each slot.
package bot;

public class CharClass {
    public int classId;
    public int[] skillTemplates;
}
