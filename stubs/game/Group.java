// Stands in for the game server's attack info: its id selects the attack effect.
package game;

public class Group {
    public int id;

    public Group(int id) {
        this.id = id;
    }
}
