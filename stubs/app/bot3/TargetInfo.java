// Stands in for the game client's monster template.
package app.bot3;

public class TargetInfo {
    public int baseHp;
}
