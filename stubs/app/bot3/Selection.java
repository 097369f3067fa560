// Stands in for the game client's attack entry: a monster or a character, and the attack effect.
package app.bot3;

public class Selection {
    public Object effect;
    public Target target;
    public Player player;
}
