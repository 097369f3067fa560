// Stands in for the game client's effect template.
package app.bot3;

public class EffectInfo {
    public int effectCode;
    public int kind;
}
