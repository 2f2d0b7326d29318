/*
 * Checks OurLinkedHashMap as a map that keeps its entries linked in order. Insertion order
 * survives table growth, removal and replacing a value; access order moves entries that are read
 * or rewritten to the end. An overridden removeEldestEntry can bound the size, and iterators fail
 * fast on outside changes. keys copies keySet into a List so that whole orders can be compared
 * with equals.
 */
package net.privatra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class OurLinkedHashMapTest {

    private static List keys(Map m) {
        return new ArrayList(m.keySet());
    }

    @Test
    public void keepsInsertionOrderThroughGrowthAndRemoval() {
        // An initial capacity of 2 makes the table grow many times over 40 entries, while the
        // order must stay as inserted.
        OurLinkedHashMap m = new OurLinkedHashMap(2);
        List expected = new ArrayList();
        for (int i = 0; i < 40; i++) {
            m.put("k" + i, Integer.valueOf(i));
            expected.add("k" + i);
        }
        assertEquals(expected, keys(m));
        assertEquals(Integer.valueOf(17), m.get("k17"));
        assertEquals(Integer.valueOf(5), m.remove("k5"));
        expected.remove("k5");
        m.put("k0", "again");            // replacing keeps the place
        assertEquals(expected, keys(m));
        assertEquals(39, m.size());
        assertTrue(m.containsValue("again"));
        // A null key and a null value are stored like any other entry.
        m.put(null, null);
        assertTrue(m.containsKey(null));
        assertTrue(m.containsValue(null));

        // The first value belongs to k0, the eldest entry, so removing it through the values
        // iterator drops k0 from the map.
        Iterator it = m.values().iterator();
        it.next();
        it.remove();
        assertFalse(m.containsKey("k0"));

        m.clear();
        assertTrue(m.isEmpty());
        assertTrue(keys(m).isEmpty());
        assertNull(m.get("k1"));
    }

    @Test
    public void accessOrderMovesReadEntriesToTheEnd() {
        // With true as the third argument, get moves "a" behind "c" and a put of the existing "b"
        // moves "b" to the end, leaving c, a, b.
        OurLinkedHashMap m = new OurLinkedHashMap(16, 0.75f, true);
        m.put("a", "1");
        m.put("b", "2");
        m.put("c", "3");
        m.get("a");
        m.put("b", "two");
        List order = keys(m);
        assertEquals("c", order.get(0));
        assertEquals("a", order.get(1));
        assertEquals("b", order.get(2));
    }

    @Test
    public void removeEldestEntryBoundsTheMap() {
        // removeEldestEntry is asked after each put; once the size passes 2, the eldest entry "a"
        // is dropped and "b" becomes first.
        OurLinkedHashMap m = new OurLinkedHashMap() {
            protected boolean removeEldestEntry(Map.Entry eldest) {
                return size() > 2;
            }
        };
        m.put("a", "1");
        m.put("b", "2");
        m.put("c", "3");
        assertEquals(2, m.size());
        assertFalse(m.containsKey("a"));
        assertEquals("b", keys(m).get(0));
    }

    @Test(expected = ConcurrentModificationException.class)
    public void iteratorsFailFast() {
        OurLinkedHashMap m = new OurLinkedHashMap();
        m.put("a", "1");
        m.put("b", "2");
        Iterator it = m.entrySet().iterator();
        it.next();
        // Adding a new key after next() changes the map under the iterator, so the following
        // next() must throw.
        m.put("c", "3");
        it.next();
    }
}
