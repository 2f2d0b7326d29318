package net.privatra.waf.ext.service.cache;

import java.util.Map;

import net.privatra.commons.cache.Cache;
import net.privatra.commons.cache.ExpiredCacheException;
import net.privatra.commons.cache.ExpiredObjectException;

/**
 * Every method takes a configName (the group a cache belongs to) and a cacheName; the pair
 * identifies one cache.
 */
public interface CacheService {
    /**
     * Reports whether the named cache is currently registered.
     */
    boolean existsCache(String configName, String cacheName);
    
    /**
     * Returns the existing cache for the pair, or builds and registers one from the merged
     * configuration.
     */
    Cache createCache(String configName, String cacheName);
    
    /**
     * Removing a cache that is not registered does nothing.
     */
    void deleteCache(String configName,String cacheName);
    
    /**
     * May return null when no cache is registered under the pair; an expired cache is reported by
     * exception.
     */
    Cache getCache(String configName, String cacheName) throws ExpiredCacheException;

    /**
     * 检查是否包含cacheName的键.
     * 
     * @param cacheName
     *            :缓存的名称
     * @param key
     *            :要查询的key
     * @return ：true ||false
     */
    boolean containsKey(String configName, String cacheName, Object key);

    /**
     * 检查cacheName的键所对应的值
     * 
     * @param cacheName
     *            :缓存的名称
     * @param key
     *            :要查询的key
     * @return :key值对应的值
     * @throws ExpiredObjectException
     * @throws ExpiredCacheException
     */
    Object get(String configName, String cacheName, Object key) throws ExpiredObjectException, ExpiredCacheException;

    /**
     * 将一个值和一个key放入到某缓存中，如果已经存在则替换.
     * 
     * @param cacheName
     *            :缓存名称
     * @param key
     *            :对象的key
     * @param object
     *            :对象的值
     * @throws ExpiredCacheException
     */
    void put(String configName,String cacheName, Object key, Object object) throws ExpiredCacheException;

    /**
     * 删除缓存中的指定key的对象.
     * 
     * @param cacheName
     * @param key
     * @return :原缓存中对应key的值
     */
    Object remove(String configName,String cacheName, Object key);

    /**
     * 给缓存添加一组对象.
     * 
     * @param cacheName
     * @param map
     * @throws ExpiredCacheException
     */
    void addItems(String configName,String cacheName, Map map) throws ExpiredCacheException;

    /**
     * 获取缓存中所有的key值数组
     * @param cacheName
     * @return
     * @throws ExpiredCacheException
     */
    Object[] getKeys(String configName,String cacheName) throws ExpiredCacheException;
    
    /**
     * 获取缓存中所有的value值数组
     * @param cacheName
     * @return
     * @throws ExpiredCacheException
     */
    Object[] getValues(String configName,String cacheName)  throws ExpiredCacheException;
    
    /**
     * 获取缓存的内容
     * @param cacheName
     * @return
     * @throws ExpiredCacheException
     */
    Map dump(String configName,String cacheName)  throws ExpiredCacheException;
    
    /** 
     * 得到这个缓存的最大容量
     * @param cacheName
     * @return
     */
    int getSize(String configName, String cacheName);
    
    /**
     * 清空此缓存
     * @param cacheName
     */
    void clear(String configName,String cacheName);
}
