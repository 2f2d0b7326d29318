/*
 * Keeps named groups of caches and mirrors changes to them across nodes that share a domain.
 * addCache wraps each cache, first in the monitor's counting proxy when a CacheMonitor is set,
 * then in a MultiCache whose remove, clear and put over an existing key send update notifications
 * through the Communicator. Notifications arriving through receiveNotification are filtered by
 * domain and applied with the MultiCache internal methods, which change the local cache without
 * sending anything back. Spring calls afterPropertiesSet, which requires a domain and a
 * communicator before use.
 */
package net.privatra.commons.cache.multi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.privatra.commons.cache.Cache;
import net.privatra.commons.cache.CacheManager;
import net.privatra.commons.cache.ExpiredCacheException;
import net.privatra.commons.cache.ExpiredObjectException;
import net.privatra.commons.cache.monitor.CacheMonitor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

public class CacheManagerMultiSupport implements CacheManager, CacheNotificationReceiver, InitializingBean
{
	private static Log log = LogFactory.getLog(CacheManagerMultiSupport.class);
	/**
	 * Group name to a synchronized map of cache name to MultiCache.
	 */
	private Map groups;
	/**
	 * Set through setCommunicator, which also makes this manager its receiver; each send method
	 * needs it.
	 */
	private Communicator communicator;
	/*
	 * 本地的缓存有效时长
	 */
	private long cacheLifeTime = -1;
	
	/**
	 * Notifications whose domain differs from this one are ignored; afterPropertiesSet rejects
	 * null.
	 */
	private String domain = null;
	
	/**
	 * Optional; when null, caches are not counted and no monitor calls are made.
	 */
	private CacheMonitor cacheMonitor = null;

	public CacheManagerMultiSupport()
	{
		groups = Collections.synchronizedMap(new HashMap());
	}

	public Map getGroup(String groupName)
	{
		// Returns a copy, empty for an unknown group; changing it does not affect the manager, and
		// its values are the MultiCache wrappers.
		Map map = new HashMap();
		if (groups.containsKey(groupName))
		{
			map.putAll((Map) groups.get(groupName));
		}
		return map;
	}

	public synchronized void createGroup(String groupName)
	{
		if (!groups.containsKey(groupName))
		{
			Map map = Collections.synchronizedMap(new HashMap());
			groups.put(groupName, map);
		}
		else
		{
			log.error("组已存在，创建操作无效[" + groupName + "]");
		}
	}

	public void removeGroup(String groupName)
	{
		if (groups.containsKey(groupName))
		{
			// Each cache goes through removeCache, so every one is cleared, unregistered from the
			// monitor and announced to other nodes before the group itself is dropped.
			Map caches = (Map) groups.get(groupName);
			// removeCache modifies the map, so iterate over a copy of the names
			Iterator names = new ArrayList(caches.keySet()).iterator();
			while (names.hasNext())
			{
				String cacheName = (String) names.next();
				this.removeCache(groupName, cacheName);
			}
			groups.remove(groupName);
			
			if(getCacheMonitor() != null)
			{
				// Drops the monitor's group map as well, which the per-cache unregister in
				// removeCache leaves behind even when empty.
				getCacheMonitor().unregister(groupName);
			}
		}
		else
		{
			log.error("组不存在，删除操作无效[" + groupName + "]");
		}
	}

	public boolean containsGroup(String groupName)
	{
		return groups.containsKey(groupName);
	}

	public synchronized Cache addCache(String groupName, Cache cache)
	{
		if (!this.containsGroup(groupName))
		{
			this.createGroup(groupName);
		}
		Map caches = (Map) groups.get(groupName);
		// On a duplicate name nothing is wrapped or registered; the method logs and returns null,
		// so callers must check the result.
		if (!caches.containsKey(cache.getName()))
		{
			if(getCacheMonitor() != null)
			{
				// The monitor proxy goes inside the MultiCache, so reads through the returned
				// cache are counted; register throws if the monitor already holds this group and
				// cache name.
				cache = getCacheMonitor().register(groupName, cache);
			}
			Cache mCache = new MultiCache(groupName, cache);
			caches.put(mCache.getName(), mCache);
			
			return mCache;
		}
		else
		{
			log.error("该缓存已经存在，增加操作无效[" + groupName + "." + cache.getName() + "]");
			return null;
		}
	}

	public Cache getCache(String groupName, String cacheName) throws ExpiredCacheException
	{
		if (!this.containsGroup(groupName))
		{
			return null;
		}
		Map caches = (Map) groups.get(groupName);
		if (caches.containsKey(cacheName))
		{
			MultiCache mCache = (MultiCache) caches.get(cacheName);
			// An expired cache is reported but left in the group, so each later call throws until
			// it is removed.
			if(isExpired(mCache))
			{
				throw new ExpiredCacheException(groupName, cacheName, mCache);
			}
			else
			{

				return mCache;
			}
		}
		else
		{
			return null;
		}
	}

	public synchronized void removeCache(String groupName, String cacheName)
	{
		if (this.containsCache(groupName, cacheName))
		{
			Map caches = (Map) groups.get(groupName);
			// This is the MultiCache, so clear below also sends a ClearCacheNotification, and with
			// a monitor set its inner proxy counts that clear because unregister comes after it;
			// other nodes thus receive a clear, then a delete.
			Cache cache = (Cache) caches.remove(cacheName);
			
			cache.clear();
			
			if(getCacheMonitor() != null)
			{
				getCacheMonitor().unregister(groupName, cacheName);
			}
			
			/**
			 * 通知删除缓存
			 */
			DeleteCacheNotification notification = new DeleteCacheNotification(this.getDomain(), groupName, cacheName);
			sendDelete(notification);
		}
		else
		{
			log.error("缓存不存在，删除操作无效[" + groupName + "." + cacheName);
		}
	}

	public boolean containsCache(String groupName, String cacheName)
	{
		if (!groups.containsKey(groupName))
		{
			return false;
		}
		Map caches = (Map) groups.get(groupName);
		return caches.containsKey(cacheName);
	}

	public long getCacheLifeTime()
	{
		return cacheLifeTime;
	}

	public void setCacheLifeTime(long l)
	{
		cacheLifeTime = l;
	}

	/**
	 * The three send methods pass the notification to the communicator unchanged.
	 */
	protected void sendCreate(CreateCacheNotification notification)
	{
		 communicator.send(notification);
	}

	protected void sendDelete(DeleteCacheNotification notification)
	{
		communicator.send(notification);
	}

	protected void sendUpdate(UpdateCacheNotification notification)
	{
		communicator.send(notification);
	}


	/**
	 * 处理收到的通知
	 * @see net.privatra.commons.cache.multi.CacheNotificationReceiver#receiveNotification(net.privatra.commons.cache.multi.CacheNotification)
	 */
	public void receiveNotification(CacheNotification notification)
	{
		/**
		 * 如果通知的域和本地的域不一致，则不作处理
		 */
		if (!notification.getDomain().equals(this.getDomain()))
		{
			return;
		}
		
		// The casts rely on each class returning its own code: OPERATION_DELETE from
		// DeleteCacheNotification, OPERATION_CREATE from CreateCacheNotification, and
		// OPERATION_UPDATE from an UpdateCacheNotification; any other code is ignored.
		switch (notification.getOperation())
		{
			case CacheNotification.OPERATION_DELETE:
			{
				handleDelete((DeleteCacheNotification) notification);
				break;
			}
			case CacheNotification.OPERATION_CREATE:
			{
				handleCreate((CreateCacheNotification) notification);
				break;
			}

			case CacheNotification.OPERATION_UPDATE:
			{
				handleUpdate((UpdateCacheNotification) notification);
				break;
			}
		}

	}

	/**
	 * 处理创建缓存通知操作
	 * @param notification
	 */
	private void handleCreate(CreateCacheNotification notification)
	{
		String groupName = notification.getGroupName();
		Cache cache = notification.getCache();
		String cacheName = cache.getName();

		// An existing cache of the same name is kept, and the notification is only logged.
		if (!containsCache(groupName, cache.getName()))
		{
			if (!containsGroup(groupName))
			{
				createGroup(groupName);
			}
			Map group = (Map) groups.get(groupName);
			// The received cache is stored in a fresh MultiCache, so its lifetime counts from
			// receipt; it is not passed to the monitor and nothing is sent back.
			group.put(cache.getName(), new MultiCache(groupName, cache));
		}
		else
		{
			log.warn("收到创建缓存的通知，但该缓存已存在[" + groupName + "," + cacheName + "]");
		}
	}

	/**
	 * 处理删除缓存通知操作
	 * @param notification
	 */
	private void handleDelete(DeleteCacheNotification notification)
	{
		String groupName = notification.getGroupName();
		String cacheName = notification.getCacheName();

		if (containsCache(groupName, cacheName))
		{
			Map group = (Map) groups.get(groupName);
			// A remote delete drops the entry without clearing it, and unregisters it from the
			// monitor, so that the cache can be added again.
			group.remove(cacheName);
			if(getCacheMonitor() != null)
			{
				getCacheMonitor().unregister(groupName, cacheName);
			}
	
		}
		else
		{
			log.warn("收到删除缓存的通知，但该缓存不存在[" + groupName + "," + cacheName + "]");
		}
	}
	
	/**
	 * 处理修改缓存通知操作
	 * @param notification
	 */
	private void handleUpdate(UpdateCacheNotification notification)
	{
		String groupName = notification.getGroupName();
		String cacheName = notification.getCacheName();

		if (containsCache(groupName, cacheName))
		{
			Map group = (Map) groups.get(groupName);
			// Changes go through the internal methods, which skip the notifications that put,
			// remove and clear would send; an unknown update code changes nothing.
			MultiCache cache = (MultiCache) group.get(cacheName);
			switch (notification.getUpdateOperation())
			{
				case UpdateCacheNotification.UPDATE_PUT:
				{
					PutCacheNotification putNotify = (PutCacheNotification) notification;
					cache.internalPut(putNotify.getKey(), putNotify.getObject());
					break;
				}
				case UpdateCacheNotification.UPDATE_REMOVE:
				{
					RemoveCacheNotification rmNotify = (RemoveCacheNotification) notification;
					cache.internalRemove(rmNotify.getKey());
					break;
				}
				case UpdateCacheNotification.UPDATE_CLEAR:
				{
					// For caches added through addCache with a monitor set, internalClear still
					// passes through the monitor proxy, so a clear from another node counts in
					// this node's clear total.
					cache.internalClear();
					break;
				}
			}

		}
		else
		{
			log.warn("收到修改缓存的通知，但该缓存不存在[" + groupName + "," + cacheName + "]");
		}
	}

	private boolean isExpired(MultiCache cache)
	{
		// Disabled when cacheLifeTime is zero or negative, as it is by default. Example: lifetime
		// 60000 and regTime 1000 expire once the clock passes 61000; at exactly 61000 the cache is
		// still valid.
		if (cacheLifeTime > 0 && System.currentTimeMillis() > (cache.regTime + cacheLifeTime))
		{
			return true;
		}
		return false;
	}
	
	public void destroy()
	{
		// The monitor is destroyed first and cannot be reused; group maps are then emptied without
		// clearing the caches or sending any notification.
		if(getCacheMonitor() != null)
		{
			getCacheMonitor().destroy();
		}
		Iterator values = groups.values().iterator();
		while(values.hasNext())
		{
			Map map = (Map) values.next();
			map.clear();
		}
		this.groups.clear();
	}
	
	
	public Communicator getCommunicator()
	{
		return communicator;
	}

	public void setCommunicator(Communicator communicator)
	{
		// A Communicator holds one receiver, so setting the same communicator on another manager
		// redirects incoming notifications there.
		this.communicator = communicator;
		communicator.setReceiver(this);
	}
	
	/**
	 * Spring calls this after setting properties; a missing domain or communicator stops startup,
	 * while cacheLifeTime and cacheMonitor stay optional.
	 */
	public void afterPropertiesSet() throws Exception
	{
		if(this.getDomain() == null)
		{
			throw new RuntimeException("CacheManagerMultiSupport配置错误,属性domain不能为空");
		}
		if(this.getCommunicator() == null)
		{
			throw new RuntimeException("CacheManagerMultiSupport配置错误,属性communicator不能为空");
		}
	}

	/**
	 * Wrapper stored in the groups map: it forwards to the inner cache and turns local changes
	 * into notifications for other nodes.
	 */
	private class MultiCache implements Cache
	{
		private String groupName;
		/**
		 * Creation time in milliseconds; isExpired measures the cache's lifetime from it.
		 */
		private long regTime = -1;
		private Cache cache;

		public MultiCache(String groupName, Cache cache)
		{
			this.groupName = groupName;
			this.cache = cache;
			this.regTime = System.currentTimeMillis();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see net.privatra.commons.cache.Cache#getName()
		 */
		public String getName()
		{
			return cache.getName();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see net.privatra.commons.cache.Cache#put(java.lang.Object,
		 *      java.lang.Object)
		 */
		public void put(Object key, Object object)
		{
			//如果存在就不通知修改了，而是通知删除
			if (cache.containsKey(key))
			{
				/**
				 * 通知删除缓存
				 */
				RemoveCacheNotification notify = new RemoveCacheNotification(CacheManagerMultiSupport.this.getDomain(), groupName, getName(), key);
				// The remove notice goes out before the local put, so other nodes drop their old
				// value for the key; a put of a new key sends nothing.
				sendUpdate(notify);
			}
			cache.put(key, object);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see net.privatra.commons.cache.Cache#get(java.lang.Object)
		 */
		public Object get(Object key) throws ExpiredObjectException
		{
			// Reads send nothing and do not check the cache's lifetime, which is checked in
			// getCache.
			return cache.get(key);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see net.privatra.commons.cache.Cache#remove(java.lang.Object)
		 */
		public Object remove(Object key)
		{
			Object object = cache.remove(key);

			/**
			 * 通知删除缓存
			 */
			RemoveCacheNotification notify = new RemoveCacheNotification(CacheManagerMultiSupport.this.getDomain(), groupName, getName(), key);
			// Sent even when the key was absent and the result is null.
			sendUpdate(notify);

			return object;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see net.privatra.commons.cache.Cache#containsKey(java.lang.Object)
		 */
		public boolean containsKey(Object key)
		{
			return cache.containsKey(key);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see net.privatra.commons.cache.Cache#getKeys()
		 */
		public Object[] getKeys()
		{
			return cache.getKeys();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see net.privatra.commons.cache.Cache#getValues()
		 */
		public Object[] getValues()
		{
			return cache.getValues();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see net.privatra.commons.cache.Cache#clear()
		 */
		public void clear()
		{
			cache.clear();
			/**
			 * 通知清空缓存操作
			 */
			ClearCacheNotification notify = new ClearCacheNotification(CacheManagerMultiSupport.this.getDomain(),  groupName, getName());
			// The local clear runs first, then other nodes are told to clear their copy.
			sendUpdate(notify);
		}
		
		
		/**
		 * 处理通知
		 * @param key
		 * @param object
		 */
		private void internalPut(Object key, Object object)
		{
			// Called from handleUpdate to apply another node's change; unlike put, it sends no
			// notification.
			cache.put(key, object);
		}
		
		private Object internalRemove(Object key)
		{
			Object object = cache.remove(key);
			return object;
		}
		
		private void internalClear()
		{
			cache.clear();
		}

		/* (non-Javadoc)
		 * @see net.privatra.commons.cache.Cache#getSize()
		 */
		public int getSize()
		{
			return cache.getSize();
		}

		/* (non-Javadoc)
		 * @see net.privatra.commons.cache.Cache#dump()
		 */
		public Map dump()
		{
			return cache.dump();
		}
	}


	public String getDomain()
	{
		return domain;
	}

	public void setDomain(String domain)
	{
		this.domain = domain;
	}

	public CacheMonitor getCacheMonitor()
	{
		return cacheMonitor;
	}

	public void setCacheMonitor(CacheMonitor cacheMonitor)
	{
		this.cacheMonitor = cacheMonitor;
	}

}
