// Stands in for the game client's skill template.
package app.bot;

public class SkillDef {
   public int id;
   public int type;
   public int effectCode;
}
