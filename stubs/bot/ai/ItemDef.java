// Thay cho mẫu vật phẩm của game client.
package bot.ai;

public class ItemDef {
    public int id;
    public int kind;
    public boolean stackable;
}
