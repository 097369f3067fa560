// Stands in for the game server's attack info: its index selects the attack effect.
package app.bot3;

public class Slot {
    public int index;

    public Slot(int index) {
        this.index = index;
    }
}
