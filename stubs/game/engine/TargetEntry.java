// Stands in for the game client's attack entry: a monster or a character, and the attack effect.
package game.engine;

public class TargetEntry {
    public Object effect;
    public Monster monster;
    public Player player;
}
