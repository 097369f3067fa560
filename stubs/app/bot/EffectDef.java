// Stands in for the game client's effect template.
package app.bot;

public class EffectDef {
   public int code;
   public int category;
}
