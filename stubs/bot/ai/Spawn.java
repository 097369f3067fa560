// Thay cho vật phẩm nằm trên bản đồ của game client.
package bot.ai;

public class Spawn {
    public int uid;
    public ItemDef def = new ItemDef();
    public int x;
    public int y;
    public int spawnX;
    public int spawnY;
    public int state;
    public boolean claimed;
    public long claimedAt;
}
