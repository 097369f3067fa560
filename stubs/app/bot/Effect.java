// Stands in for the game client's effect on a character.
package app.bot;

public class Effect {
   public EffectDef def = new EffectDef();
   public int start;
   public int duration;
}
