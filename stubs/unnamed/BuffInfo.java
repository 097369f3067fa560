// Stands in for the game client's effect template.
package unnamed;

public class BuffInfo {
    public int buffId;
    public int kind;
}
