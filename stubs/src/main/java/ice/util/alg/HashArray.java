/*
 * Stand-in for the browser engine's collections (the engine can't be had): a map that keeps its
 * values in the order their keys were first put.
 */
package ice.util.alg;

import java.util.Hashtable;
import java.util.Vector;

public class HashArray {

    private Hashtable map = new Hashtable();

    private Vector keys = new Vector();

    /**
     * @param flags such as Defs.NO_SYNCHRONIZATION; this stand-in is always synchronized
     */
    public HashArray(int flags) {
    }

    public synchronized void put(Object key, Object value) {
        if (map.put(key, value) == null) {
            keys.addElement(key);
        }
    }

    public Object get(Object key) {
        return map.get(key);
    }

    public int size() {
        return keys.size();
    }

    /**
     * Copies the values, in order, into dest from offset on.
     */
    public synchronized void getValues(Object[] dest, int offset) {
        for (int i = 0; i < keys.size(); i++) {
            dest[offset + i] = map.get(keys.elementAt(i));
        }
    }
}
