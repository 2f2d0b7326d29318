package net.privatra.commons.cache;

/**
 * Exception thrown if corresponding cache has expired.
 * 
 */
public class ExpiredCacheException
    extends Exception {

    private String groupName;
    private String cacheName;
    private Cache cache;

    /**
     * This constructor leaves the group name, cache name and cache as null.
     */
    public ExpiredCacheException() {
        super();
    }

    /**
     * Constructor.
     * @param groupName cache group name.
     * @param cacheName cache name.
     * @param cache cache itself.
     */
    public ExpiredCacheException(String groupName, String cacheName, Cache cache) {
        super("缓存[" + groupName + "." + cacheName + "]已经失效");
        this.groupName = groupName;
        this.cacheName = cacheName;
        this.cache = cache;
    }

    /**
     * Method to get cache.
     * @return cache.
     */
    public Cache getCache() {
        return cache;
    }

    /**
     * Method to get cacheName.
     * @return cacheName.
     */
    public String getCacheName() {
        return cacheName;
    }

    /**
     * Method to get groupName.
     * @return groupName.
     */
    public String getGroupName() {
        return groupName;
    }

}
