package net.privatra.commons.cache;

import java.util.Map;

/**
 * Used to manage cache groups and cache objects.
 * 
 */
public interface CacheManager {
	
	/**
	 * 返回组中所有的cache
	 * @param group
	 * @return copy of the caches in the group, keyed by cache name
	 */
	public Map getGroup(String group);
	
    /**
     * Method to create a new cache group with the given group name.
     * @param group name of the cache group.
     */
    public void createGroup(String group);

    /**
     * Method to remove the cache group with given name.
     * @param group name of the cache group to be removed.
     */
    public void removeGroup(String group);

    /**
     * Method to check if cache group exist.
     * @param group group name
     * @return true if the group exists
     */
    public boolean containsGroup(String group);

    /**
     * Method to register a new cache in the given cache group.
     * @param group group name.
     * @param cache cache.
     * @return registered cache.
     */
    public Cache addCache(String group, Cache cache);

    /**
     * Method to get specific cache.
     * @param group name of the cache group.
     * @param cacheName name of the cache.
     * @return reference to the specific cache in specific cache group.
     * @throws ExpiredCacheException
     */
    public Cache getCache(String group, String cacheName)
        throws ExpiredCacheException;

    /**
     * Method to unregister the specific cache.
     * @param group name of the cache group.
     * @param cacheName name of the cache.
     */
    public void removeCache(String group, String cacheName);

    /**
     * Method to check whether specific cache group contains given cache.
     * @param group name of the cache group.
     * @param cacheName name of the cache to be verified.
     * @return true if the cache group contains given cache object, false
     * otherwise.
     */
    public boolean containsCache(String group, String cacheName);

    /**
     * Method to destroy cache manager and all of its caches.
     */
    public void destroy();
}
