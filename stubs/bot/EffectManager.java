// Stands in for the game client's effect manager: keeps the chain effect it was asked to draw.
package bot;

public class EffectManager {
    public static ObjectList positions;
    public static MapPoint center;
    public static int facing;

    public static void addChain(ObjectList positions, MapPoint center, int facing) {
        EffectManager.positions = positions;
        EffectManager.center = center;
        EffectManager.facing = facing;
    }
}
