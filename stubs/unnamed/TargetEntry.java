// Stands in for the game client's attack entry: a monster or a character, and the attack effect.
package unnamed;

public class TargetEntry {
    public Object effect;
    public Target target;
    public Player player;
}
