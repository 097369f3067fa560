// Thay cho client game: hiệu ứng đang có trên nhân vật.
package game.bot;

public class Effect {
    public EffectTemplate template = new EffectTemplate();
    public int startTime;
    public int duration;
}
