package net.privatra.util;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * <p>HashMap的基本实现，并且实现了链表。返回的顺序为插入是顺序。</P>
 *
 */
public class OurLinkedHashMap extends OurHashMap {

    /**
     * The head of the doubly linked list.
     */
    private transient OurLinkedHashMap.Entry header;

    /**
     * The iteration ordering method for this linked hash map: <tt>true</tt>
     * for access-order, <tt>false</tt> for insertion-order.
     *
     */
    private final boolean accessOrder;

    /**
     * Constructs an empty insertion-ordered <tt>LinkedHashMap</tt> instance
     * with the specified initial capacity and load factor.
     *
     * @param  initialCapacity the initial capacity
     * @param  loadFactor      the load factor
     */
    public OurLinkedHashMap(int initialCapacity, float loadFactor) {
        // Insertion order is the default in every constructor except the three-argument one.
        super(initialCapacity, loadFactor);
        accessOrder = false;
    }

    /**
     * Constructs an empty insertion-ordered <tt>LinkedHashMap</tt> instance
     * with the specified initial capacity and a default load factor.
     *
     * @param  initialCapacity the initial capacity
     */
    public OurLinkedHashMap(int initialCapacity) {
        super(initialCapacity);
        accessOrder = false;
    }

    /**
     * Constructs an empty insertion-ordered <tt>LinkedHashMap</tt> instance
     * with the default initial capacity and load factor.
     */
    public OurLinkedHashMap() {
        super();
        accessOrder = false;
    }

    /**
     * Constructs an insertion-ordered <tt>LinkedHashMap</tt> instance with
     * the same mappings as the specified map.
     *
     * @param  m the map whose mappings are to be placed in this map
     */
    public OurLinkedHashMap(Map m) {
        super(m);
        accessOrder = false;
    }

    /**
     * Constructs an empty <tt>LinkedHashMap</tt> instance with the
     * specified initial capacity, load factor and ordering mode.
     *
     * @param  initialCapacity the initial capacity
     * @param  loadFactor      the load factor
     * @param  accessOrder     the ordering mode - <tt>true</tt> for
     *         access-order, <tt>false</tt> for insertion-order
     */
    public OurLinkedHashMap(int initialCapacity,
                        float loadFactor,
                        boolean accessOrder) {
        super(initialCapacity, loadFactor);
        this.accessOrder = accessOrder;
    }

    /**
     * Initializes the chain before any entries are inserted into the map.
     */
    void init() {
        // A sentinel header with hash -1 that is never in the table; an empty list is the header
        // pointing to itself, so traversal needs no null checks.
        header = new Entry(-1, null, null, null);
        header.before = header.after = header;
    }

    /**
     * Transfers all entries to new table array, iterating over the
     * linked list.
     */
    void transfer(OurHashMap.Entry[] newTable) {
        // Walking the linked list instead of the old buckets rehashes each entry once and leaves
        // the before/after order unchanged.
        int newCapacity = newTable.length;
        for (Entry e = header.after; e != header; e = e.after) {
            int index = indexFor(e.hash, newCapacity);
            // Prepending to the new bucket is enough because each entry is visited exactly once.
            e.next = newTable[index];
            newTable[index] = e;
        }
    }

    /**
     * Returns <tt>true</tt> if this map maps one or more keys to the
     * specified value.
     *
     * @param value value whose presence in this map is to be tested
     * @return <tt>true</tt> if this map maps one or more keys to the
     *         specified value.
     */
    public boolean containsValue(Object value) {
	// Scanning the linked list costs time in proportion to the entry count, not the table
	// capacity.
	if (value==null) {
	    for (Entry e = header.after; e != header; e = e.after)
		if (e.value==null)
		    return true;
	} else {
	    for (Entry e = header.after; e != header; e = e.after)
		if (value.equals(e.value))
		    return true;
	}
	return false;
    }

    /**
     * Returns the value to which this map maps the specified key.  Returns
     * <tt>null</tt> if the map contains no mapping for this key, or if
     * there is a mapping with a <tt>null</tt> value.  A return value of
     * <tt>null</tt> does not <i>necessarily</i> indicate that the map
     * contains no mapping for the key; it is also possible that the map
     * explicitly maps the key to <tt>null</tt>.  The <tt>containsKey</tt>
     * operation may be used to distinguish these two cases.
     *
     *
     * <p>More formally, if the map contains a mapping from a key
     * <tt>k</tt> to a value <tt>v</tt> such that <tt>(key==null ? k==null :
     * key.equals(k))</tt>, then this method returns <tt>v</tt>;  otherwise
     * it returns <tt>null</tt>.  (There can be at most one such mapping.)
     *
     */
    public Object get(Object key) {
        // Looks up through the hash table, then lets the entry move itself to the tail when the
        // map is access-ordered.
        Entry e = (Entry)getEntry(key);
	if (e == null)
	    return null;
        e.recordAccess(this);
	return e.value;
    }

    /**
     * Removes all mappings from this map.
     */
    public void clear() {
        super.clear();
        // After the parent empties the table, the list must be reset to the bare sentinel as well,
        // or iteration would still reach removed entries.
        header.before = header.after = header;
    }

    /**
     * LinkedHashMap entry.
     */
    private static class Entry extends OurHashMap.Entry {
	/**
	 * Links in the iteration-order list, separate from next, which chains entries within one
	 * bucket.
	 */
	Entry before, after;

	Entry(int hash, Object key, Object value, OurHashMap.Entry next) {
	    super(hash, key, value, next);
	}

	/**
	 * Removes this entry from the linked list.
	 */
	private void remove() {
	    // Unlinks only from the ordering list; removal from the bucket chain is done by the
	    // parent.
	    before.after = after;
	    after.before = before;
	}

	/**
	 * Inserts this entry before the specified existing entry in the list.
	 */
	private void addBefore(Entry existingEntry) {
	    // The order matters: before is read from existingEntry ahead of the two neighbour updates
	    // that rewrite it.
	    after  = existingEntry;
	    before = existingEntry.before;
	    before.after = this;
	    after.before = this;
	}

	/**
	 * Invoked whenever a pre-existing entry is accessed.
	 * If the enclosing Map is access-ordered, it moves the entry
	 * to the end of the list; otherwise, it does nothing.
	 */
	void recordAccess(OurHashMap m) {
	    OurLinkedHashMap lm = (OurLinkedHashMap)m;
	    if (lm.accessOrder) {
                // In access order a read changes iteration order, so modCount is bumped and open
                // iterators fail fast.
                lm.modCount++;
		remove();
		// Adding before the header places the entry at the tail, the most recently used end.
		addBefore(lm.header);
	    }
	}

	/**
	 * Called when the parent removes this entry, keeping the list in step with the table.
	 */
	void recordRemoval(OurHashMap m) {
	    remove();
	}
    }

    private abstract class LinkedHashIterator implements Iterator {
        /**
         * The fields start from the map state when the iterator is created; later changes outside
         * it are caught by the modCount check.
         */
        Entry nextEntry    = header.after;
        Entry lastReturned = null;

	/**
	 * The modCount value that the iterator believes that the backing
	 * List should have.  If this expectation is violated, the iterator
	 * has detected concurrent modification.
	 */
	int expectedModCount = modCount;

	public boolean hasNext() {
	    return nextEntry != header;
	}

	public void remove() {
	    if (lastReturned == null)
	        throw new IllegalStateException();
	    if (modCount != expectedModCount)
		throw new ConcurrentModificationException();

	    // Removes through the map, which bumps modCount, so the expected count is resynced after;
	    // a second remove without next throws IllegalStateException.
	    OurLinkedHashMap.this.remove(lastReturned.key);
	    lastReturned = null;
	    expectedModCount = modCount;
	}

	Entry nextEntry() {
	    if (modCount != expectedModCount)
	        throw new ConcurrentModificationException();
	    if (nextEntry == header)
		throw new NoSuchElementException();

	    // nextEntry is moved forward before returning, so removing the returned entry does not
	    // break the walk.
	    Entry e = lastReturned = nextEntry;
	    nextEntry = e.after;
	    return e;
	}
    }

    private class KeyIterator extends LinkedHashIterator {
        public Object next() { return nextEntry().getKey(); }
    }

    private class ValueIterator extends LinkedHashIterator {
        public Object next() { return nextEntry().value; }
    }

    private class EntryIterator extends LinkedHashIterator {
        public Object next() { return nextEntry(); }
    }

    // Override superclass iterator type creation methods

    Iterator newKeyIterator()   { return new KeyIterator();   }
    Iterator newValueIterator() { return new ValueIterator(); }
    Iterator newEntryIterator() { return new EntryIterator(); }

    /**
     * This override alters behavior of superclass put method. It causes newly
     * allocated entry to get inserted at the end of the linked list and
     * removes the eldest entry if appropriate.
     */
    void addEntry(int hash, Object key, Object value, int bucketIndex) {
	// The new entry is linked first, so the eldest is header.after and is never the new one unless
	// the map held nothing else.
	createEntry(hash, key, value, bucketIndex);

	// Remove eldest entry if instructed, else grow capacity if appropriate
	Entry eldest = header.after;
	// Removing the eldest and growing are exclusive; when a removal happens the size stays put and
	// no resize is needed.
	if (removeEldestEntry(eldest)) {
	    removeEntryForKey(eldest.key);
	} else {
            if (size >= threshold)
                resize(2 * table.length);
	}
    }

    /**
     * This override differs from addEntry in that it doesn't resize the
     * table or remove the eldest entry.
     */
    void createEntry(int hash, Object key, Object value, int bucketIndex) {
        // The entry is prepended to its bucket and appended to the tail of the list, giving
        // insertion order.
        OurHashMap.Entry old = table[bucketIndex];
        Entry e = new Entry(hash, key, value, old);
        table[bucketIndex] = e;
        e.addBefore(header);
        size++;
    }

    /**
     * Returns <tt>true</tt> if this map should remove its eldest entry.
     * This method is invoked after inserting a new entry into the map.
     * It provides the implementer
     * with the opportunity to remove the eldest entry each time a new one
     * is added.  This is useful if the map represents a cache: it allows
     * the map to reduce memory consumption by deleting stale entries.
     *
     * <p>Sample use: this override will allow the map to grow up to 100
     * entries and then delete the eldest entry each time a new entry is
     * added, maintaining a steady state of 100 entries.
     * <pre>
     *     private static final int MAX_ENTRIES = 100;
     *
     *     protected boolean removeEldestEntry(Map.Entry eldest) {
     *        return size() &gt; MAX_ENTRIES;
     *     }
     * </pre>
     */
    protected boolean removeEldestEntry(Map.Entry eldest) {
	// The default keeps every entry; subclasses override this to bound the map.
	return false;
    }
}
