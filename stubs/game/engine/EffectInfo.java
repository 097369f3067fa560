// Stands in for the game client's effect template.
package game.engine;

public class EffectInfo {
    public int effectId;
    public int type;
}
