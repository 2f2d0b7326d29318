package net.privatra.commons.cache.monitor;

import net.privatra.commons.cache.Cache;

/**
 * 缓存监控
 * 对一组缓存信息进行维护，记录一些基本信息，例如命中率等
 * 
 */
public interface CacheMonitor
{
	/**
	 * 得到指定缓存的信息
	 * @param groupName
	 * @param cacheName
	 * @return
	 */
	public CacheInfo getCacheInfo(String groupName, String cacheName);
	
	/**
	 * 得到分组的信息，如果分组不存在，则返回array长度为0
	 * @param groupName
	 * @return
	 */
	public CacheInfo[] getGroup(String groupName);
	
	/**
	 * 得到所有cache的信息
	 * @return
	 */
	public CacheInfo[] getAll();
	
	/**
	 * 取得注册的所有分组的名字
	 * @return
	 */
	public String[] getGroupNames();
	
	/**
	 * 注册缓存
	 * @param groupName	缓存所属分组
	 * @param cache		要注册的缓存
	 * @return			返回一个代理该cache的实例，通过这个代理来使用cache，否则性能将无法收集
	 */
	public Cache register(String groupName, Cache cache);
	
	/**
	 * 在分组中反注册一个
	 * @param groupName
	 * @param cacheName
	 */
	public void unregister(String groupName, String cacheName);
	
	/**
	 * 卸载某一个分组
	 * @param groupName
	 */
	public void unregister(String groupName);
	
	/**
	 * 完全销毁
	 *
	 */
	public void destroy();
}
