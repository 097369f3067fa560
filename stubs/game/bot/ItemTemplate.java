// Thay cho client game: mẫu vật phẩm.
package game.bot;

public class ItemTemplate {
    public int id;
    public int type;
    public boolean stackable;
}
