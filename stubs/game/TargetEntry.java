// Stands in for the game client's attack entry: a monster or a character, and the attack effect.
package game;

public class TargetEntry {
    public Object effect;

    public Structure mob;

    public Player player;
}
