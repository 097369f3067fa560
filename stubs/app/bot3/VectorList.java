// Stands in for the game client's growable object list.
package app.bot3;

import java.util.Vector;

public class VectorList extends Vector<Object> {
}
