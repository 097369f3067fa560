// Stands in for the game client's growable object list.
package app.bot2;

import java.util.Vector;

public class ObjectList extends Vector<Object> {
}
