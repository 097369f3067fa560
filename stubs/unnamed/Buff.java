// Stands in for the game client's effect on a character.
package unnamed;

public class Buff {
    public BuffInfo info = new BuffInfo();
    public int startTime;
    public int duration;
}
