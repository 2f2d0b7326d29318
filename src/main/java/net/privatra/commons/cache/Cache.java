package net.privatra.commons.cache;

import java.io.Serializable;
import java.util.Map;

/**
 * Cache interface describes cache that can be uniquely named and used in
 * some managed environment.
 * 
 */
public interface Cache
    extends Serializable {
    /**
     * Method to get name of cache.
     */
    public String getName();

    /**
     * Method to put object in cache mapping with given key.
     * @param key cache entry key
     * @param object object which should be cached
     */
    public void put(Object key, Object object);

    /**
     * Method to get cache object from cache using given key.
     * @param key unique key.
     * @throws ExpiredObjectException if cache object is expired.
     */
    public Object get(Object key) throws ExpiredObjectException;

    /**
     * Method to remove cache object from cache identified by given key.
     * @param key unique key.
     * @return  the previous value associated with <tt>key</tt>, or
     *		<tt>null</tt> if there was no mapping for key.
     */
    public Object remove(Object key);

    /**
     * Returns <tt>true</tt> if this cache contains a mapping for the specified
     * key.
     * @param key The key whose presence in the cache is to be tested.
     * @return <tt>true</tt> if this cache contains a mapping for the specified
     * key.
     */
    public boolean containsKey(Object key);

    /**
     * Method to get cache keys.
     * @return array of all object keys.
     */
    public Object[] getKeys();

    /**
     * Method to get cache values.
     * @return array of all object values.
     */
    public Object[] getValues();

    /**
     * Method to clear cache.
     */
    public void clear();

    /**
     * Method to get cache size.
     * @return size of cache.
     */
    public int getSize();
    
    /**
     * 将cache中的缓存信息导出
     * @return Map key=cache entry key
     * 		value= entry value
     */
    public Map dump();
}
