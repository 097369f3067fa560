// Thay cho mẫu hiệu ứng của game client.
package bot.ai;

public class EffectDef {
    public int statusId;
    public int kind;
}
