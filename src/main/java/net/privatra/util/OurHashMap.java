/*
 * A chained hash map. Keys are spread by hash, placed in a bucket by masking with the power-of-two
 * table length, and linked at the head of that bucket's chain. put either replaces an existing
 * value or adds an entry, then doubles the table once size reaches threshold. Every structural
 * change bumps modCount, which iterators check so they fail fast. Views and iterators read the
 * live table, so a change made through either the map or a view is seen by both.
 */
package net.privatra.util;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * <p>HashMap的基本实现：桶数组加链表，容量为2的幂。</p>
 * <p>The table, its counters and the package-level hooks (init, addEntry, createEntry, transfer,
 * recordAccess, recordRemoval and the iterator factories) are open to subclasses in this package,
 * so that OurLinkedHashMap can keep its own entry order on top of the same table.</p>
 */
public class OurHashMap extends AbstractMap implements Map {

    static final int DEFAULT_INITIAL_CAPACITY = 16;

    static final float DEFAULT_LOAD_FACTOR = 0.75f;

    /**
     * The largest table length: once the table reaches it, resize stops growing and raises
     * threshold to Integer.MAX_VALUE.
     */
    static final int MAXIMUM_CAPACITY = 1 << 30;

    /** The buckets; the length is always a power of two. */
    transient Entry[] table;

    /** The number of mappings. */
    transient int size;

    /** The size at which the table is doubled. */
    int threshold;

    /**
     * Fixed at construction; threshold is always the capacity times this factor, truncated.
     */
    final float loadFactor;

    /** Counts structural changes, so that iterators can fail fast. */
    transient volatile int modCount;

    public OurHashMap(int initialCapacity, float loadFactor) {
        if (initialCapacity < 0)
            throw new IllegalArgumentException("Illegal initial capacity: " + initialCapacity);
        // NaN fails the <= test, so it needs its own check.
        if (loadFactor <= 0 || Float.isNaN(loadFactor))
            throw new IllegalArgumentException("Illegal load factor: " + loadFactor);
        // Rounds the requested capacity up to a power of two, capped at MAXIMUM_CAPACITY. For
        // example, 10 gives 16 and 0 gives 1. With the default factor, 16 buckets give a threshold
        // of 12.
        int capacity = 1;
        while (capacity < initialCapacity && capacity < MAXIMUM_CAPACITY)
            capacity <<= 1;
        this.loadFactor = loadFactor;
        threshold = (int) (capacity * loadFactor);
        table = new Entry[capacity];
        init();
    }

    public OurHashMap(int initialCapacity) {
        this(initialCapacity, DEFAULT_LOAD_FACTOR);
    }

    public OurHashMap() {
        this(DEFAULT_INITIAL_CAPACITY, DEFAULT_LOAD_FACTOR);
    }

    /**
     * Sizes the table so the copied mappings fit without a resize: 12 mappings give 12/0.75+1 =
     * 17, which rounds up to 32 buckets with threshold 24.
     */
    public OurHashMap(Map m) {
        this(Math.max((int) (m.size() / DEFAULT_LOAD_FACTOR) + 1, DEFAULT_INITIAL_CAPACITY),
             DEFAULT_LOAD_FACTOR);
        putAll(m);
    }

    /** Called by every constructor once the table exists, before any entry is added. */
    void init() {
    }

    static int hash(Object key) {
        // A null key hashes to 0, so it lives in bucket 0 like any other key.
        int h = key == null ? 0 : key.hashCode();
        // Folds the high 16 bits into the low ones, because indexFor uses only the low bits. For
        // example, hashes 0x10000 and 0x20000 would both land in bucket 0 of 16; folded, they land
        // in buckets 1 and 2.
        return h ^ (h >>> 16);
    }

    static boolean eq(Object a, Object b) {
        // Checks identity first, so null matches only null and equals is never called on a null.
        return a == b || (a != null && a.equals(b));
    }

    static int indexFor(int hash, int length) {
        // Equals hash modulo length only because the length is a power of two: hash 37 in 16
        // buckets gives 37 & 15 = 5. A negative hash still gives a valid index.
        return hash & (length - 1);
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public Object get(Object key) {
        Entry e = getEntry(key);
        // A null result means either no mapping or a mapping to null; containsKey tells the two
        // apart.
        return e == null ? null : e.value;
    }

    public boolean containsKey(Object key) {
        return getEntry(key) != null;
    }

    Entry getEntry(Object key) {
        int hash = hash(key);
        for (Entry e = table[indexFor(hash, table.length)]; e != null; e = e.next) {
            // Comparing the stored hash first skips equals for most keys that merely share a
            // bucket.
            if (e.hash == hash && eq(key, e.key))
                return e;
        }
        return null;
    }

    public Object put(Object key, Object value) {
        int hash = hash(key);
        int i = indexFor(hash, table.length);
        for (Entry e = table[i]; e != null; e = e.next) {
            if (e.hash == hash && eq(key, e.key)) {
                Object old = e.value;
                e.value = value;
                // Replacing a value is not a structural change, so modCount stays the same and
                // open iterators keep working; the access hook still runs.
                e.recordAccess(this);
                return old;
            }
        }
        // Only a new key counts as a structural change.
        modCount++;
        addEntry(hash, key, value, i);
        return null;
    }

    /** Adds a new entry to bucket bucketIndex, doubling the table when the threshold is reached. */
    void addEntry(int hash, Object key, Object value, int bucketIndex) {
        createEntry(hash, key, value, bucketIndex);
        // The table doubles after the insertion that brings size up to threshold: with 16 buckets
        // and factor 0.75, the 12th entry grows it to 32.
        if (size >= threshold)
            resize(2 * table.length);
    }

    /** Adds a new entry to bucket bucketIndex and nothing more. */
    void createEntry(int hash, Object key, Object value, int bucketIndex) {
        // A new entry goes at the head of its bucket's chain, in constant time.
        table[bucketIndex] = new Entry(hash, key, value, table[bucketIndex]);
        size++;
    }

    void resize(int newCapacity) {
        // At the maximum length the table stays as it is, and the raised threshold stops any
        // further resize attempt.
        if (table.length >= MAXIMUM_CAPACITY) {
            threshold = Integer.MAX_VALUE;
            return;
        }
        Entry[] newTable = new Entry[newCapacity];
        transfer(newTable);
        table = newTable;
        // For example, 32 * 0.75 = 24.
        threshold = (int) (newCapacity * loadFactor);
    }

    /** Moves every entry from the current table into newTable. */
    void transfer(Entry[] newTable) {
        for (int j = 0; j < table.length; j++) {
            Entry e = table[j];
            while (e != null) {
                Entry next = e.next;
                // Each entry is re-bucketed from its stored hash, without calling hashCode again.
                // Because each moved entry is pushed onto the head, chains come out in reverse
                // order.
                int i = indexFor(e.hash, newTable.length);
                e.next = newTable[i];
                newTable[i] = e;
                e = next;
            }
        }
    }

    public Object remove(Object key) {
        Entry e = removeEntryForKey(key);
        return e == null ? null : e.value;
    }

    /** Unlinks and returns the entry for the key, or null when there is none. */
    Entry removeEntryForKey(Object key) {
        int hash = hash(key);
        int i = indexFor(hash, table.length);
        Entry prev = null;
        // prev trails e so the match can be unlinked; a null prev means the match is the bucket
        // head.
        for (Entry e = table[i]; e != null; prev = e, e = e.next) {
            if (e.hash == hash && eq(key, e.key)) {
                modCount++;
                size--;
                if (prev == null)
                    table[i] = e.next;
                else
                    prev.next = e.next;
                // The hook runs after the entry is unlinked and size is reduced.
                e.recordRemoval(this);
                return e;
            }
        }
        return null;
    }

    public void clear() {
        modCount++;
        // Empties the buckets but keeps the table length and threshold, so a cleared map does not
        // shrink.
        Arrays.fill(table, null);
        size = 0;
    }

    public boolean containsValue(Object value) {
        // Scans every bucket, so the time grows with table length plus size, not with size alone.
        for (int i = 0; i < table.length; i++)
            for (Entry e = table[i]; e != null; e = e.next)
                if (eq(value, e.value))
                    return true;
        return false;
    }

    public Set keySet() {
        // Each call returns a new view over the live map. Removing through its iterator removes
        // from the map.
        return new AbstractSet() {
            public Iterator iterator() {
                return newKeyIterator();
            }
            public int size() {
                return size;
            }
            public boolean contains(Object o) {
                return containsKey(o);
            }
        };
    }

    public Collection values() {
        return new AbstractCollection() {
            public Iterator iterator() {
                return newValueIterator();
            }
            public int size() {
                return size;
            }
        };
    }

    public Set entrySet() {
        return new AbstractSet() {
            public Iterator iterator() {
                return newEntryIterator();
            }
            public int size() {
                return size;
            }
        };
    }

    static class Entry implements Map.Entry {
        /**
         * key and hash are fixed, so a key whose hashCode changes after insertion will no longer
         * be found: lookups compare the stored hash.
         */
        final Object key;
        Object value;
        final int hash;
        Entry next;

        Entry(int hash, Object key, Object value, Entry next) {
            this.hash = hash;
            this.key = key;
            this.value = value;
            this.next = next;
        }

        public Object getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }

        /**
         * Writes straight into the entry, so setting a value through an entry view changes the map
         * without touching modCount or calling recordAccess.
         */
        public Object setValue(Object newValue) {
            Object old = value;
            value = newValue;
            return old;
        }

        public boolean equals(Object o) {
            if (!(o instanceof Map.Entry))
                return false;
            Map.Entry other = (Map.Entry) o;
            return eq(key, other.getKey()) && eq(value, other.getValue());
        }

        public int hashCode() {
            // Follows the Map.Entry contract, so these entries compare equal to, and hash like,
            // entries of other maps.
            return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
        }

        public String toString() {
            return key + "=" + value;
        }

        /** Called when the value of an existing entry is read or replaced through the map. */
        void recordAccess(OurHashMap m) {
        }

        /** Called when the entry is removed from the map. */
        void recordRemoval(OurHashMap m) {
        }
    }

    private abstract class HashIterator implements Iterator {
        Entry next;
        Entry current;
        int index;
        /**
         * Captured at creation; any structural change not made through this iterator's remove
         * makes the next nextEntry or remove fail.
         */
        int expectedModCount = modCount;

        HashIterator() {
            // Positions next on the first entry, so hasNext is right from the start.
            advance(null);
        }

        private void advance(Entry from) {
            // Follows the chain first, then scans forward for the next non-empty bucket; index
            // always points one past the last bucket read.
            next = from == null ? null : from.next;
            while (next == null && index < table.length)
                next = table[index++];
        }

        public boolean hasNext() {
            return next != null;
        }

        Entry nextEntry() {
            // hasNext never checks modCount; the check happens only here and in remove.
            if (modCount != expectedModCount)
                throw new ConcurrentModificationException();
            if (next == null)
                throw new NoSuchElementException();
            current = next;
            advance(current);
            return current;
        }

        public void remove() {
            if (current == null)
                throw new IllegalStateException();
            if (modCount != expectedModCount)
                throw new ConcurrentModificationException();
            // Removes through the map so the removal hook runs, then brings expectedModCount up to
            // date. next was found before the removal, so iteration carries on. Clearing current
            // makes a second remove without next fail.
            OurHashMap.this.removeEntryForKey(current.key);
            current = null;
            expectedModCount = modCount;
        }
    }

    /**
     * The key, value and entry iterators differ only in what next returns from nextEntry.
     */
    Iterator newKeyIterator() {
        return new HashIterator() {
            public Object next() {
                return nextEntry().key;
            }
        };
    }

    Iterator newValueIterator() {
        return new HashIterator() {
            public Object next() {
                return nextEntry().value;
            }
        };
    }

    Iterator newEntryIterator() {
        return new HashIterator() {
            public Object next() {
                return nextEntry();
            }
        };
    }
}
