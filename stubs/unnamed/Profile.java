// Stands in for the game client's character class: its id and the skill template of each slot.
package unnamed;

public class Profile {
    public int job;
    public int[] skillIds;
}
