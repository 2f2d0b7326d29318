package net.privatra.commons.cache.monitor;

/**
 * 在cache实例之外再封装一层
 * 用于记录cache的基本信息，例如命中率等
 * 
 */
public interface CacheInfo
{
	/**
	 * 得到cache的分组名称
	 * @return
	 */
	public String getGroupName();
	
	/**
	 * 得到cache的名称
	 * @return
	 */
	public String getCacheName();
	
	/**
	 * cache创建的时间，注册时间
	 * @return
	 */
	public long getCreateTime();
	
	/**
	 * 命中数量
	 * @return
	 */
	public long getHits();
	
	/**
	 * 没命中数量
	 * @return
	 */
	public long getMisses();
	
	/**
	 * 被清除的次数
	 * @return
	 */
	public long getClears();
	
}
