// Thay cho client game: vật phẩm trong túi đồ.
package game.bot;

public class Item {
    public int index;
    public ItemTemplate template;
}
