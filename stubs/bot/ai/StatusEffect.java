// Thay cho hiệu ứng đang có trên nhân vật của game client.
package bot.ai;

public class StatusEffect {
    public EffectDef def = new EffectDef();
    public int startSeconds;
    public int duration;
}
