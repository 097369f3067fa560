// Stands in for the game server's attack info: its effect id selects the attack effect.
package bot;

public class AttackInfo {
    public int effectId;

    public AttackInfo(int effectId) {
        this.effectId = effectId;
    }
}
