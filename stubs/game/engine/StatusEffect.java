// Stands in for the game client's effect on a character.
package game.engine;

public class StatusEffect {
    public EffectInfo info = new EffectInfo();
    public int startTime;
    public int duration;
}
