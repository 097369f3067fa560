// Stands in for the game server's attack info: its index selects the attack effect.
package game.engine;

public class ServerInfo {
    public int index;

    public ServerInfo(int index) {
        this.index = index;
    }
}
