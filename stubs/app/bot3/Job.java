// Stands in for the game client's character class: its id and the skill template of each slot.
package app.bot3;

public class Job {
    public int jobId;
    public int[] skillIds;
}
