// Stands in for the game server's attack info: its index selects the attack effect.
package unnamed;

public class Command {
    public int index;

    public Command(int index) {
        this.index = index;
    }
}
