// Stands in for the game client's effect manager: keeps the chain effect it was asked to draw.
package app.bot;

public class Movement {
   public static ObjectList points;
   public static Point origin;
   public static int facing;

   public static void drawChain(ObjectList points, Point origin, int facing) {
      Movement.points = points;
      Movement.origin = origin;
      Movement.facing = facing;
   }
}
