package net.privatra.commons.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.privatra.commons.cache.monitor.CacheMonitor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Instances of this class is used to manage groups and objects of cache.
 * 
 */
public class CacheManagerSupport
    implements CacheManager {

    private static Log log = LogFactory.getLog(CacheManagerSupport.class);

    /**
     * The map that stores cache groups.
     */
    private Map groups;

    /**
     * The life time of the cache during which the cached is considered valid
     * by default.
     */
    private long cacheLifeTime = -1; //default is no constraint

    private CacheMonitor cacheMonitor = null;

    public CacheManagerSupport() {
        // The outer map is synchronized, and the methods that check and then change it, such as
        // containsKey followed by put, are synchronized on this manager.
        groups = Collections.synchronizedMap(new HashMap());
    }

    /**
     * 返回组中所有的cache
     * @param groupName
     * @return copy of the caches in the group, keyed by cache name
     */
    public Map getGroup(String groupName){
    	Map map = new HashMap();
    	if(groups.containsKey(groupName)){
    		map.putAll( (Map)groups.get(groupName) );
    	}
    	return map;
    }
    
    /**
     * Method to create a new cache group with the given group name.
     * @param groupName name of the cache group.
     */
    public synchronized void createGroup(String groupName) {
        if (!groups.containsKey(groupName)) {
            Map group = Collections.synchronizedMap(new HashMap());
            groups.put(groupName, group);
        } else {
            log.error("组已存在，创建操作无效[" + groupName + "]");
        }
    }

    /**
     * Method to remove the cache group with given name.
     * <p>
     * All object in the group will be removed with the group.
     * @param groupName name of the cache group to be removed.
     */
    public void removeGroup(String groupName) {
        if (groups.containsKey(groupName)) {
            groups.remove(groupName);
            if (getCacheMonitor() != null) {
                getCacheMonitor().unregister(groupName);
            }
        } else {
            log.warn("组不存在，删除操作无效[" + groupName + "]");
        }
    }

    /**
     * Method to check if cache group exist.
     * @param groupName group name
     * @return true if the group exists
     */
    public boolean containsGroup(String groupName) {
        return groups.containsKey(groupName);
    }

    /**
     * Method to register a new cache in the given cache group.
     * @param groupName group name.
     * @param cache cache.
     * @return registered cache.
     */
    public synchronized Cache addCache(String groupName, Cache cache) {
        // The group is created on demand, so adding a cache never fails because its group is
        // missing.
        if (!groups.containsKey(groupName)) {
            createGroup(groupName);
        }
        Map caches = (Map)groups.get(groupName);
        // The cache name is the key, and a duplicate name is logged and returns null rather than
        // replacing the existing cache. The monitor may substitute its own cache before the
        // wrapping step, and the wrapper is what gets stored and returned, so its registration
        // time is taken here.
        if (!caches.containsKey(cache.getName())) {
        	if (getCacheMonitor() != null) {
                cache = getCacheMonitor().register(groupName, cache);
            }        	
            Cache mCache = new WrappedCache(cache);
            caches.put(mCache.getName(), mCache);
            return mCache;
        } else {
            log.error("该缓存已经存在，增加操作无效[" + groupName + "." + cache.getName() + "]");
            return null;
        }
    }

    /**
     * Method to get specific cache.
     * @param groupName name of the cache group.
     * @param cacheName name of the cache.
     * @return reference to the specific cache in specific cache group.
     * @throws ExpiredCacheException
     */
    public Cache getCache(String groupName, String cacheName)
        throws ExpiredCacheException {
        if (!groups.containsKey(groupName)) {
            return null;
        }

        Map caches = (Map)groups.get(groupName);
        if (!caches.containsKey(cacheName)) {
            return null;
        }

        WrappedCache mCache = (WrappedCache)caches.get(cacheName);
        if (isExpired(mCache)) {
            throw new ExpiredCacheException(groupName, cacheName, mCache);
        }

        return mCache;
    }

    private boolean isExpired(WrappedCache cache) {
        if (cacheLifeTime > 0) {
            // This measures from registration rather than from last use. The lifetime is read on
            // each check, so changing it applies at once to caches already registered.
            if (System.currentTimeMillis() > (cache.regTime + cacheLifeTime)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method to unregister the specific cache.
     * @param groupName name of the cache group.
     * @param cacheName name of the cache.
     */
    public synchronized void removeCache(String groupName, String cacheName) {
        if (containsCache(groupName, cacheName)) {
            Map caches = (Map)groups.get(groupName);
            // The remove goes through the wrapper and clears the underlying cache's entries, so
            // other holders of that cache see it emptied.
            Cache cache = (Cache)caches.remove(cacheName);
            cache.clear();
            if (getCacheMonitor() != null) {
                getCacheMonitor().unregister(groupName, cacheName);
            }
        } else {
            log.error("缓存不存在，删除操作无效[" + groupName + "." + cacheName);
        }
    }

    /**
     * Method to check whether specific cache group contains given cache.
     * @param groupName name of the cache group.
     * @param cacheName name of the cache to be verified.
     * @return true if the cache group contains given cache object, false
     * otherwise.
     */
    public boolean containsCache(String groupName, String cacheName) {
        if (!groups.containsKey(groupName)) {
            return false;
        }

        Map caches = (Map)groups.get(groupName);
        return caches.containsKey(cacheName);
    }

    /**
     * Method to destroy cache manager and all of its caches.
     */
    public void destroy() {
        if (getCacheMonitor() != null) {
            getCacheMonitor().destroy();
        }
        Iterator values = groups.values().iterator();
        for (; values.hasNext();) {
            Map map = (Map)values.next();
            map.clear();
        }
        groups.clear();
    }

    /**
     * Method to get cacheLifeTime.
     * @return cacheLifeTime.
     */
    public long getCacheLifeTime() {
        return cacheLifeTime;
    }

    /**
     * Method to set cacheLifeTime.
     * @param lifeTime new cacheLifeTime.
     */
    public void setCacheLifeTime(long lifeTime) {
        this.cacheLifeTime = lifeTime;
    }

    /**
     * Wraps a cache and records its registration time for expiry checks.
     */
    private class WrappedCache
        implements Cache {

        private long regTime = -1;

        private Cache cache;

        public WrappedCache(Cache cache) {
            this.cache = cache;
            this.regTime = System.currentTimeMillis();
        }

        public String getName() {
            return cache.getName();
        }

        public void put(Object key, Object object) {
            cache.put(key, object);
        }

        public Object get(Object key)
            throws ExpiredObjectException {
            return cache.get(key);
        }

        public Object remove(Object key) {
            Object object = cache.remove(key);
            return object;
        }

        public boolean containsKey(Object key) {
            return cache.containsKey(key);
        }

        public Object[] getKeys() {
            return cache.getKeys();
        }

        public Object[] getValues() {
            return cache.getValues();
        }

        public void clear() {
            cache.clear();
        }

        public int getSize() {
            return cache.getSize();
        }
        
        public Map dump(){
            return cache.dump();        	
        }

    }

	public CacheMonitor getCacheMonitor() {
		return cacheMonitor;
	}

	public void setCacheMonitor(CacheMonitor cacheMonitor) {
		this.cacheMonitor = cacheMonitor;
	}
}
