// Stands in for the game client's effect manager: keeps the chain effect it was asked to draw.
package app.bot2;

public class DispatchHelper {
  public static ObjectList points;
  
  public static Point origin;
  
  public static int direction;
  
  public static void arrange(ObjectList points, Point origin, int direction) {
    DispatchHelper.points = points;
    DispatchHelper.origin = origin;
    DispatchHelper.direction = direction;
  }
}
