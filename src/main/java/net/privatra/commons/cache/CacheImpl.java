package net.privatra.commons.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.LRUMap;

/**
 * Instances of this class is used to cache information that does not change
 * very often.
 * A positive size makes this implementation use commons LRUMap to implement LRU.
 * 
 */
public class CacheImpl
    implements Cache {

    public final static int DEFAULT_CACHE_SIZE = 10;
    public final static long DEFAULT_OBJECT_LIFE = -1;

    /**
     * The map that caches information.
     */
    private Map objects;

    /**
     * The cache name.
     */
    private String name;

    /**
     * The cache size.
     */
    private int size = DEFAULT_CACHE_SIZE;

    /**
     * time in millis during which cache object is considered as valid.
     */
    private long objectLifeTime = DEFAULT_OBJECT_LIFE;

    /**
     * Constructor receive as parameter name for the cache.
     * The cache is unbounded and its objects never expire.
     * @param name cache name.
     */
    public CacheImpl(String name) {
        // A size of -1 selects the plain HashMap, and a lifetime of -1 means entries never expire.
        this(name, -1);
    }

    /**
     * Constructor receive as parameters name for the cache and cache size.
     * Infinite object life time.
     * @param name cache name.
     * @param size cache size.
     */
    public CacheImpl(String name, int size) {
        this(name, size, DEFAULT_OBJECT_LIFE);
    }

    /**
     * Constructor receive as parameters name for the cache, cache size and object life time
     * @param name cache name.
     * @param size cache size.
     * @param objectLifeTime time in millis during which cache object is considered as valid.
     */
    public CacheImpl(String name, int size, long objectLifeTime) {
        this.name = name;
        this.size = size;
        // A lifetime of 0 or less keeps the default of -1, which means no expiry.
        if (objectLifeTime > 0) {
            this.objectLifeTime = objectLifeTime;
        }

        // A positive size makes LRUMap evict the least recently used entry once size entries are
        // held. Both backing maps are wrapped as synchronized, but a get followed by a remove is
        // still not atomic.
        if (size > 0) {
            objects = Collections.synchronizedMap(new LRUMap(this.size));
        } else {
            objects = Collections.synchronizedMap(new HashMap());
        }
    }

    /**
     * Method to get name of cache.
     */
    public String getName() {
        return name;
    }

    /**
     * Method to put object in cache mapping with given key.
     * @param key cache entry key
     * @param object object which should be cached
     */
    public void put(Object key, Object object) {
        // Each value is wrapped with its insertion time. Putting the same key again replaces the
        // entry and restarts its lifetime, and a null value is stored as a present entry.
        objects.put(key, new CachedObject(object));
    }

    /**
     * Method to get cache object from cache using given key.
     * @param key unique key.
     * @throws ExpiredObjectException if cache object is expired.
     */
    public Object get(Object key)
        throws ExpiredObjectException {

        // Null comes back for a missing key, for a stored null value, and after a previous expiry
        // removal. A stored null value is removed on first read, so a later containsKey reports
        // false.
        CachedObject cachedObject = (CachedObject)objects.get(key);
        if (cachedObject == null) {
            objects.remove(key);
            return null; //null is valid value
        }
        // Expiry is checked only when an entry is read. The expired entry is removed before
        // throwing, so the next get for that key returns null instead of throwing again.
        if (isExpired(cachedObject)) {
            objects.remove(key);
            throw new ExpiredObjectException(key, cachedObject.getObject());
        }
        Object o = cachedObject.getObject();
        if(o == null) objects.remove(key);
        return o;
    }

    /**
     * Method to check if cache object is expired,
     * @param cachedObject cache object.
     * @return <code>true</code> if cache object is expired
     */
    private boolean isExpired(CachedObject cachedObject) {
        if (objectLifeTime > 0) {
            // The comparison is strict. For example, with createTime 1000 and a lifetime of 500,
            // the entry still counts as valid at 1500 and as expired at 1501.
            if (System.currentTimeMillis() > (cachedObject.getCreateTime() + objectLifeTime)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method to remove cache object from cache identified by given key.
     * @param key unique key.
     * @return  the previous value associated with <tt>key</tt>, or
     *		<tt>null</tt> if there was no mapping for key.
     */
    public Object remove(Object key) {
        CachedObject cachedObject = (CachedObject) objects.remove(key);
        return cachedObject == null ? null : cachedObject.getObject();
    }

    /**
     * Returns <tt>true</tt> if this cache contains a mapping for the specified
     * key.
     * @param key The key whose presence in the cache is to be tested.
     * @return <tt>true</tt> if this cache contains a mapping for the specified
     * key.
     */
    public boolean containsKey(Object key) {
        return objects.containsKey(key);
    }

    /**
     * Method to get cache keys.
     * @return array of all object keys.
     */
    public Object[] getKeys() {
        // Keys are snapshotted, and expired entries are still included because expiry is checked
        // only in get.
        return objects.keySet().toArray();
    }

    /**
     * Method to get cache values.
     * @return array of all object values.
     */
    public Object[] getValues() {
    	// Stored nulls are skipped, so the array length can be smaller than the number of keys.
    	// Expired entries are still returned. The map's lock is held while it is walked.
    	List list = new ArrayList();
    	synchronized (objects) {
    		Iterator vals = objects.values().iterator();
    		while(vals.hasNext()){
    			CachedObject cachedObject = (CachedObject)vals.next();
    			Object o = cachedObject.getObject();
    			if(o != null) list.add(cachedObject.getObject());
    		}
    	}
        return list.toArray();
    }
    
    /**
     * Keys are snapshotted first; a key that another thread removes before its lookup here is left
     * out.
     */
    public Map dump(){
    	Map map = new HashMap();
    	Object[] key = getKeys();
    	for(int i = 0; i<key.length; i++){
    		CachedObject cachedObject = (CachedObject)objects.get(key[i]);
    		Object o = cachedObject == null ? null : cachedObject.getObject();
    		if(o != null) 
    			map.put( key[i], o );
    	}    	    
    	return map;
    }

    /**
     * Method to clear cache.
     */
    public void clear() {
        objects.clear();
    }

    /**
     * Method to get cache size.
     * @return size of cache.
     */
    public int getSize() {
        // A size of 0 or less means the map is unbounded, which is reported as Integer.MAX_VALUE.
        if (size > 0) {
            return size;
        } else {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * A simple inner class to hold cache objects.
     */
    private class CachedObject
        implements Serializable {

        private Object object = null;
        private long createTime = -1;

        private CachedObject(Object object) {
            this.object = object;
            this.createTime = System.currentTimeMillis();
        }

        private Object getObject() {
            return object;
        }

        private long getCreateTime() {
            return createTime;
        }
    }
}
