// Stands in for the game client's growable object list.
package game;

import java.util.Vector;

public class ObjectList extends Vector<Object> {
}
