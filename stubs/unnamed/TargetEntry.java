// Stands in for the game client's attack entry: a monster or a character, and the attack effect.
package unnamed;

public class TargetEntry {
    public Object owner;
    public Target target;
    public Player player;
}
