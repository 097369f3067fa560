// Stands in for the game client's growable object list.
package bot;

import java.util.Vector;

public class ObjectList extends Vector<Object> {
}
