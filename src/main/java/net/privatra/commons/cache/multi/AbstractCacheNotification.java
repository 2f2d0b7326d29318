/*
 * Base for notifications; it stores the domain given at construction, and getDomain is final.
 */
package net.privatra.commons.cache.multi;

public abstract class AbstractCacheNotification implements CacheNotification
{
	private String domain = null;
	
	public AbstractCacheNotification(String domain)
	{
		this.domain = domain;
	}
	
	public final String getDomain()
	{
		return domain;
	}
}
