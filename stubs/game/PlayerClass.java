// Stands in for the game client's character class: its id and the skill template of each slot.
package game;

public class PlayerClass {
    public int id;

    public int[] skills;
}
