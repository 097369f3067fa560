// Thay cho client game: vật phẩm nằm trên bản đồ.
package game.bot;

public class ItemMap {
    public int id;
    public ItemTemplate template = new ItemTemplate();
    public int x;
    public int y;
    public int fromX;
    public int fromY;
    public int status;
    public boolean picked;
    public long pickTime;
}
