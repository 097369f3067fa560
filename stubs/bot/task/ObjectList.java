// Stands in for the game client's growable object list.
package bot.task;

import java.util.Vector;

public class ObjectList extends Vector<Object> {
}
