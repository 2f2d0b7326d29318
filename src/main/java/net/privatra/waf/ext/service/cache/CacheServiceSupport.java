/*
 * Keeps named caches, each addressed by a config name and a cache name, in a CacheManager and
 * builds missing ones with a CacheBuilder. The settings for a new cache come from the
 * cacheConfiguration map. Spring sets that map, then calls afterPropertiesSet, which splits it
 * into global, group and per-cache parts. getCacheConfiguration merges those parts once per pair
 * and remembers the result. put and addItems create the cache on first use. Read, remove and clear
 * calls on a missing or expired cache return an empty or null result or do nothing, except get and
 * getCache, which pass the expiry on.
 */
package net.privatra.waf.ext.service.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.privatra.commons.cache.Cache;
import net.privatra.commons.cache.CacheBuilder;
import net.privatra.commons.cache.CacheManager;
import net.privatra.commons.cache.Configuration;
import net.privatra.commons.cache.ExpiredCacheException;
import net.privatra.commons.cache.ExpiredObjectException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * 缓存的服务类
 */
public class CacheServiceSupport implements CacheService,InitializingBean {

	
	/**
	 * Shared result for getKeys and getValues when the cache does not exist; having length zero,
	 * callers cannot change it.
	 */
	private Object[] emptyArray = new Object[0];
	/**
	 * Shared result for dump on a missing cache; being unmodifiable, no caller can put entries
	 * into the one instance every caller receives.
	 */
	private Map emptyMap =Collections.unmodifiableMap(new HashMap());
	/** Log. */
	private static Log log = LogFactory.getLog(CacheServiceSupport.class);
	
	
	/**
	 * Both collaborators are injected, and afterPropertiesSet rejects a null for either.
	 */
	private CacheBuilder cacheBuilder = null;
	private CacheManager cacheManager = null;

	
	/**
	 * Memo of merged configurations keyed "group.cache"; entries are never evicted, so later
	 * changes to the source maps are not seen for a pair already looked up. Request threads share
	 * it, so it is synchronized.
	 */
	private Map mergedConfiguration = Collections.synchronizedMap(new HashMap());
	/**
	 * Raw configuration as injected, keyed "global", "group.global" or "group.cache";
	 * analyzeConfig sorts its entries into the three fields below.
	 */
	private Map cacheConfiguration = new HashMap();
	private Configuration global = null;
	/**
	 * Group-wide configurations keyed by group name only, e.g. "mast" for the entry "mast.global".
	 */
	private Map group = new HashMap();
	/**
	 * Per-cache configurations keyed by the full "group.cache" name, plus any key that does not
	 * have ".global" after a non-empty prefix.
	 */
	private Map cache = new HashMap();
	/**
	 * group和cache的分隔符 group=mast cache=mast.sequence 即：分组名.缓存名
	 */
	private final static String GROUP_DL_CACHE = ".";
	/**
	 * 配置文件中对组“通用配置”的命名。即当组配置名称命名为mast.global时，表示给group=mast的所有缓存用的。
	 */
	private final static String ALL = "global";
	
	
	
	
	/**
	 * 得到某缓存的配置，依次合并全局配置、组配置和缓存自身的配置，后合并的配置覆盖先前的同名定义。
	 * 
	 * @param group
	 * @param cache
	 * @return Configuration:一个配置的类，包含各项缓存的配置属性。
	 */
	private Configuration getCacheConfiguration(String group, String cache) {
		
		// A null group gives "null"; group "mast" with cache "sequence" gives
		// "mast.sequence".
		String gc=group + GROUP_DL_CACHE + cache;
		if (!mergedConfiguration.containsKey(gc)) {
			// Starts from the global part. Each merge is given the more specific configuration, so
			// a missing level leaves the previous result in place rather than starting over.
			Configuration tmp=global;
			
			if(tmp == null){
				tmp=(Configuration) this.group.get(group);
			}else{
				tmp=tmp.merge((Configuration) this.group.get(group));
			}
			
			// With neither global nor group settings, the per-cache entry is used on its own, and
			// it may also be null.
			if (tmp == null) {
				
				tmp = (Configuration) this.cache.get(gc);
			} else {
				tmp = tmp.merge((Configuration) this.cache.get(gc));
			}

			// A null result is stored too, so containsKey stays true and the merge is not repeated
			// for that pair.
			mergedConfiguration.put(gc, tmp);
		}
		return (Configuration) mergedConfiguration.get(gc);

	}
	
	public int getSize(String configName, String cacheName){
		Configuration conf = getCacheConfiguration(configName, cacheName);
		// This value comes from the merged configuration, not from a live cache, so it is
		// available before the cache is built.
		return  conf.getCacheSize();
	}

	/**
	 * Synchronized, so two requests never both build the same cache, the second one getting null.
	 */
	public synchronized Cache createCache(String configName, String cacheName){
		Cache cache=null;
		try{
			// An expired cache is removed, so that the one rebuilt below can take its name.
			cache=this.getCacheManager().getCache(configName, cacheName);
		}catch(ExpiredCacheException e){
			this.getCacheManager().removeCache(configName, cacheName);
			cache = null;
		}
		
		if(cache==null){
			
			Configuration conf = getCacheConfiguration(configName, cacheName);
			if (log.isDebugEnabled()) {
				log.debug("新建缓存:"+configName+"."+cacheName+"配置："+conf);
			}
			// The builder gets only the cache name; the manager files the built cache under
			// configName, and the cache it returns is handed to callers.
			cache = this.getCacheBuilder().buildeCache(cacheName, conf);
			cache = this.getCacheManager().addCache(configName, cache);
		}
		
		return cache;
	}
	
	public void deleteCache(String configName,String cacheName){
		// Checking first means a missing cache is never passed to removeCache.
		if(this.existsCache(configName, cacheName)){
			this.getCacheManager().removeCache(configName, cacheName);
		}
	}
	
	public boolean existsCache(String configName, String cacheName)
	{
		return this.getCacheManager().containsCache(configName, cacheName);
	}

	
	public Cache getCache(String configName, String cacheName) throws ExpiredCacheException{
		return this.getCacheManager().getCache(configName, cacheName);
	}

	public boolean containsKey(String configName, String cacheName, Object key){
		Cache cache;
		try {
			// A null cache and an expired cache both answer false, so callers cannot tell them
			// apart from a missing key.
			cache = this.getCacheManager().getCache(configName, cacheName);
			if(cache==null)
				return false;
			else{
				return cache.containsKey(key);
			}
		} catch (ExpiredCacheException e) {
			return false;
		}
		
	}

	public Object get(String configName, String cacheName, Object key)
			throws ExpiredObjectException, ExpiredCacheException {
		Cache cache;
		// Unlike containsKey, an expired cache is not caught here but reaches the caller as
		// ExpiredCacheException.
		cache = this.getCacheManager().getCache(configName, cacheName);
		if(cache == null)
			return null;
		return cache.get(key);
	}

	public void put(String configName, String cacheName, Object key, Object object) throws ExpiredCacheException{
		// The existence check and the creation are separate steps; createCache itself rechecks
		// under its lock before building.
		if(!this.existsCache(configName, cacheName)){
			this.createCache(configName, cacheName);
		}
		Cache cache = this.getCache(configName, cacheName);
		cache.put(key, object);
	}

	public Object remove(String configName, String cacheName, Object key)
	{
		if(existsCache(configName,cacheName)){
			Object oldObj = null;
			try{
				// A cache that expires between existsCache and getCache makes this return null,
				// just as a missing key does.
				oldObj = getCache(configName,cacheName).remove(key);
				return oldObj;
			}catch(ExpiredCacheException e){
				return null;
			}
		}
		else{
			return null;
		}
	}

    /**
     * Creates the cache on first use, like put, then copies every entry of map one at a time, so
     * equal keys replace existing values.
     */
    public void addItems(String configName, String cacheName, Map map)
            throws ExpiredCacheException {
        if (!this.existsCache(configName, cacheName)) {
            this.createCache(configName, cacheName);
        }
        Cache cache = this.getCache(configName, cacheName);
        Iterator keys = map.keySet().iterator();
        while (keys.hasNext()) {
            Object key = keys.next();
            Object object = map.get(key);
            cache.put(key, object);
        }
    }

	public Object[] getKeys(String configName, String cacheName) throws ExpiredCacheException {
		
		// A missing cache gives the empty array, while an expired one throws ExpiredCacheException
		// from getCache.
		if(!this.existsCache(configName, cacheName))
			return emptyArray;
		Cache cache = this.getCache(configName, cacheName);
		return cache.getKeys();
	}

	public Object[] getValues(String configName, String cacheName) throws ExpiredCacheException {
		
		if(!this.existsCache(configName, cacheName))
			return emptyArray;
		Cache cache = this.getCache(configName, cacheName);
		return cache.getValues();
	}

	
	/**
	 * @see net.privatra.waf.ext.service.cache.CacheService#clear(java.lang.String, java.lang.String)
	 */
	public void clear(String configName,String cacheName) {
		// An expired cache is left alone, since the exception is swallowed without removing it.
		if(this.existsCache(configName, cacheName))
		{
			try{
				
			    Cache cache=getCache(configName,cacheName);
			    cache.clear();
			}catch(ExpiredCacheException e){
			}
		}
	}

	/**
	 * @return Returns the cacheBuilder.
	 */
	public CacheBuilder getCacheBuilder() {
		return cacheBuilder;
	}
	/**
	 * @return Returns the cacheManager.
	 */
	public CacheManager getCacheManager() {
		return cacheManager;
	}
	/**
	 * @param cacheBuilder
	 *            The cacheBuilder to set.
	 */
	public void setCacheBuilder(CacheBuilder cacheBuilder) {
		this.cacheBuilder = cacheBuilder;
	}
	/**
	 * @param cacheManager
	 *            The cacheManager to set.
	 */
	public void setCacheManager(CacheManager cacheManager) {
		this.cacheManager = cacheManager;
	}

	

    /**
     * @return Returns the cacheConfiguration.
     */
    public Map getCacheConfiguration() {
        return cacheConfiguration;
    }

    /**
     * @param cacheConfiguration
     *            The cacheConfiguration to set.
     */
    public void setCacheConfiguration(Map cacheConfiguration) {
        this.cacheConfiguration = cacheConfiguration;
    }


    /**
     * 将配置文件中的配置信息记录到对应的位置。
     * 
     */
    private void analyzeConfig() {
        // The entry under plain "global" applies to every cache. Because "global" contains no
        // ".global", the loop below also copies it into cache.
        global = (Configuration) this.cacheConfiguration.get(ALL);
        for (Iterator iter = this.cacheConfiguration.keySet().iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            Configuration c = (Configuration) this.cacheConfiguration.get(key);
            // E.g. "mast.global" gives i = 4, so it is filed as group "mast". A key starting with
            // ".global" gives i = 0 and falls to the per-cache map.
            int i = key.indexOf(GROUP_DL_CACHE + ALL);
            if (i > 0) {
                group.put(key.substring(0, i), c);
            } else {
                cache.put(key, c);
            }
        }
    }

    
    /**
     * Spring calls this after the setters. Without the analyzeConfig call, every merged
     * configuration would be null.
     */
    public void afterPropertiesSet() throws Exception {
        if (this.getCacheBuilder() == null) {
            throw new RuntimeException("CacheServiceSupport配置错误，属性cacheBuilder不能为空");
        }
        if (this.getCacheManager() == null) {
            throw new RuntimeException("CacheServiceSupport配置错误，属性cacheManager不能为空");
        }
        
        if(this.getCacheConfiguration()!=null)
        {
            this.analyzeConfig();
        }
    }

	/**
	 * @see net.privatra.waf.ext.service.cache.CacheService#dump(java.lang.String, java.lang.String)
	 */
	public Map dump(String configName, String cacheName)
			throws ExpiredCacheException {
		if(!this.existsCache(configName, cacheName))
			return emptyMap;
		// A missing cache gives the shared unmodifiable map; an existing one returns whatever
		// Cache.dump builds.
		return this.getCache(configName, cacheName).dump();
	}
}
