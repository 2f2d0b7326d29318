/*
 * Wraps another ICollection and keeps its result in a CacheService under group "collection",
 * cacheName and cacheKey. getCollection reads the cache first. On a miss or an expiry, it loads
 * from the wrapped collection and stores the result. afterPropertiesSet rejects a missing
 * cacheService, cachedCollection, cacheName or cacheKey, so a misconfigured bean fails when the
 * context starts.
 */
package net.privatra.waf.data;

import java.util.Collection;

import net.privatra.commons.cache.ExpiredCacheException;
import net.privatra.commons.cache.ExpiredObjectException;
import net.privatra.waf.ext.service.cache.CacheService;

import org.springframework.beans.factory.InitializingBean;

public class CacheCollection implements ICollection, InitializingBean {
	private static final String GROUP="collection";
	private String cacheName;
	private CacheService cacheService;
	private ICollection cachedCollection;
	private String cacheKey;	//cache数据库key
	
	public Collection getCollection() {
		Collection object=null;
		// The named cache is created lazily on the first call that finds it absent.
		if(!getCacheService().existsCache(GROUP,getCacheName())){
			getCacheService().createCache(GROUP,getCacheName());
		}
		boolean requiredRefresh=false;
		
		try{
			object=(Collection)getCacheService().get(GROUP,getCacheName(),getCacheKey());
		}catch(ExpiredObjectException ex){
			object=null;
			requiredRefresh=true;
		}catch(ExpiredCacheException ex){
			getCacheService().deleteCache(GROUP,getCacheName());
			object=null;
		
			requiredRefresh=true;
		}
		
		// A miss without expiry also reloads, and the loaded collection is stored.
		if(object==null){
			object=getCachedCollection().getCollection();
			requiredRefresh=true;
		}
		
		// A null result from the wrapped collection is not stored, so the next call tries the load
		// again. An ExpiredCacheException from put is swallowed, and the loaded collection is
		// still returned.
		if(requiredRefresh&&object!=null){
			try{
				getCacheService().put(GROUP,getCacheName(),getCacheKey(),object);
			}catch(ExpiredCacheException ex){
			}
		}
		
		return object;
	}

	/**
	 * @return Returns the cachedCollection.
	 */
	public ICollection getCachedCollection() {
		return cachedCollection;
	}
	
	public String getCacheKey() {
		return cacheKey;
	}
	/**
	 * @param cachedCollection The cachedCollection to set.
	 */
	public void setCachedCollection(ICollection cachedCollection) {
		this.cachedCollection=cachedCollection;
	}
	/**
	 * @param cacheKey The cacheKey to set.
	 */
	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	/**
	 * @return Returns the cacheName.
	 */
	public String getCacheName() {
		return cacheName;
	}
	/**
	 * @param cacheName The cacheName to set.
	 */
	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}
	/**
	 * @return Returns the cacheService.
	 */
	public CacheService getCacheService() {
		return cacheService;
	}
	/**
	 * @param cacheService The cacheService to set.
	 */
	public void setCacheService(CacheService cacheService) {
		this.cacheService = cacheService;
	}
	public void afterPropertiesSet() throws Exception {
		if(getCacheService()==null){
			throw new RuntimeException("CachedCollection配置错误，属性cacheService不能为空");
		}
		if(getCachedCollection()==null){
			throw new RuntimeException("CachedCollection配置错误，属性cachedCollection不能为空");
		}
		if(getCacheName()==null){
			throw new RuntimeException("CachedCollection配置错误，属性cacheName不能为空");
		}
		if(getCacheKey()==null){
			throw new RuntimeException("CachedCollection配置错误，属性cacheKey不能为空");
		}
	}
}
