// Stands in for the game client's monster template.
package unnamed;

public class TargetInfo {
    public int baseHp;
}
