// Stands in for the game client's character class: its id and the skill template of each slot.
package game.engine;

public class Profile {
    public int jobId;
    public int[] skillIds;
}
