// Stands in for the game client's effect on a character.
package game;

public class Effect {
    public EffectTemplate template = new EffectTemplate();

    public int startTime;

    public int duration;
}
