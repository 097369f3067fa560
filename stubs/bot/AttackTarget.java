// Stands in for the game client's attack entry: a monster or a character, and the attack effect.
package bot;

public class AttackTarget {
    public Object effect;
    public Mob mob;
    public Char character;
}
