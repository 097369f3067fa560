// Stands in for the game client's monster on the map.
package app.bot;

public class Target {
   public int id;
   public int kind;
   public int x;
   public int y;
   public int tileX;
   public int tileY;
   public int hp;
   public int maxHp;
   public int status;
   public int rank;
   public boolean locked;
   public boolean busy;
   public boolean stunnedFlag;
   public boolean rootedFlag;
   private final Owner template = new Owner();

   public Owner template() {
      return this.template;
   }
}
