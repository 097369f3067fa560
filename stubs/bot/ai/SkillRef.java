// Thay cho vật phẩm trong túi của game client.
package bot.ai;

public class SkillRef {
    public int slot;
    public ItemDef def;
}
