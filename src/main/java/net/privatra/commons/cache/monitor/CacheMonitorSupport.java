/*
 * Counts hits, misses and clears for registered caches, grouped by name. register stores a
 * CacheInfoImpl under group and cache name and returns a CacheWithMonitor proxy. The proxy's get
 * and clear call hitN, missN or clearN, which look that record up again by the same two names and
 * bump its counter. Counters live only in the two-level map. Unregistering a cache or a group
 * makes its proxies stop counting, and registering the same names again starts a fresh record at
 * zero that older proxies then count into. The CacheInfo objects handed out are these live
 * records, so their values keep changing as the cache is used.
 */
package net.privatra.commons.cache.monitor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.privatra.commons.cache.Cache;
import net.privatra.commons.cache.ExpiredObjectException;

public class CacheMonitorSupport implements CacheMonitor
{
	/**
	 * 一级key是缓存的组名
	 * 	二级key是缓存名
	 * 		值是缓存的信息
	 */
	private Map groupMap = null;

	public CacheMonitorSupport()
	{
		// Both levels are synchronized maps: this outer one here, and each group map created in
		// register.
		groupMap = Collections.synchronizedMap(new HashMap());	
	}

	/**
	 * cache的关键之处是一个代理类
	 * 封装了要监控的Cache，在Cache的操作方法中对于相应的计数器加一
	 * 这样我们就可以在注册了一个Cache之后，对该Cache的使用进行计数统计
	 * 
	 * 这个类是非线程安全的
	 */
	private class CacheWithMonitor implements Cache
	{
		/**
		 * Every operation is delegated to this cache, and only get and clear also update counters.
		 */
		private Cache cache = null;
		
		/**
		 * Kept with the proxy because a record is found by group name plus the cache's own name.
		 */
		private String groupName = null;

		public CacheWithMonitor(String groupName, Cache cache)
		{
			this.cache = cache;
			this.groupName = groupName;
		}

		/* (non-Javadoc)
		 * @see net.privatra.commons.cache.Cache#getName()
		 */
		public String getName()
		{
			return cache.getName();
		}

		/* (non-Javadoc)
		 * @see net.privatra.commons.cache.Cache#put(java.lang.Object, java.lang.Object)
		 */
		public void put(Object key, Object object)
		{
			cache.put(key, object);
		}

		/* (non-Javadoc)
		 * @see net.privatra.commons.cache.Cache#get(java.lang.Object)
		 */
		public Object get(Object key) throws ExpiredObjectException
		{
			try
			{
				Object o = cache.get(key);
				// A non-null value counts as a hit, and null counts as a miss whether or not the
				// key exists.
				if(o != null)
				{
					hitN(this.groupName, getName());
				}
				else
				{
					missN(this.groupName, getName());
				}
				return o;
			}
			catch (ExpiredObjectException e)
			{
				// An expired entry is counted as a miss before the exception is passed on to the
				// caller.
				missN(this.groupName, getName());
				throw e;
			}
				
		}

		/* (non-Javadoc)
		 * @see net.privatra.commons.cache.Cache#remove(java.lang.Object)
		 */
		public Object remove(Object key)
		{
			Object object = cache.remove(key);
			return object;
		}

		/* (non-Javadoc)
		 * @see net.privatra.commons.cache.Cache#containsKey(java.lang.Object)
		 */
		public boolean containsKey(Object key)
		{
			return cache.containsKey(key);
		}

		/* (non-Javadoc)
		 * @see net.privatra.commons.cache.Cache#getKeys()
		 */
		public Object[] getKeys()
		{
			return cache.getKeys();
		}

		/* (non-Javadoc)
		 * @see net.privatra.commons.cache.Cache#getValues()
		 */
		public Object[] getValues()
		{
			return cache.getValues();
		}

		/* (non-Javadoc)
		 * @see net.privatra.commons.cache.Cache#clear()
		 */
		public void clear()
		{
			// The clear is counted before delegating, so it is recorded even if the underlying
			// clear throws.
			clearN(this.groupName, getName());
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
	
	/**
	 * Record returned by this monitor's getters; hitN, missN and clearN write its counters
	 * directly, and all three start at zero.
	 */
	private class CacheInfoImpl implements CacheInfo
	{
		/**
		 * Registration time in milliseconds, from System.currentTimeMillis.
		 */
		private long createTime = 0;
		private String cacheName = null;
		private String groupName = null;

		private long hits = 0;
		private long misses = 0;
		private long clears = 0;

		public CacheInfoImpl(String groupName, String cacheName, long createTime)
		{
			this.cacheName = cacheName;
			this.groupName = groupName;
			this.createTime = createTime;
		}
		
		/* (non-Javadoc)
		 * @see net.privatra.commons.cache.monitor.CacheInfo#getCreateTime()
		 */
		public long getCreateTime()
		{
			return createTime;
		}
		/* (non-Javadoc)
		 * @see net.privatra.commons.cache.monitor.CacheInfo#getHits()
		 */
		public long getHits()
		{
			return hits;
		}
		/* (non-Javadoc)
		 * @see net.privatra.commons.cache.monitor.CacheInfo#getMisses()
		 */
		public long getMisses()
		{
			return misses;
		}
		/* (non-Javadoc)
		 * @see net.privatra.commons.cache.monitor.CacheInfo#getClears()
		 */
		public long getClears()
		{
			return clears;
		}
		/* (non-Javadoc)
		 * @see net.privatra.commons.cache.monitor.CacheInfo#getCacheName()
		 */
		public String getCacheName()
		{
			return cacheName;
		}
		/* (non-Javadoc)
		 * @see net.privatra.commons.cache.monitor.CacheInfo#getGroupName()
		 */
		public String getGroupName()
		{
			return groupName;
		}
	}
	
	/* (non-Javadoc)
	 * @see net.privatra.commons.cache.monitor.CacheMonitor#getCacheInfo(java.lang.String, java.lang.String)
	 */
	public CacheInfo getCacheInfo(String groupName, String cacheName)
	{
		// Returns the live record, or null if the group or the cache is not registered.
		return get(groupName, cacheName);
	}
	
	/* (non-Javadoc)
	 * @see net.privatra.commons.cache.monitor.CacheMonitor#register(java.lang.String, net.privatra.commons.cache.Cache)
	 */
	public Cache register(String groupName, Cache cache)
	{
		// Duplicates are keyed by group plus cache name, so the same cache name in a different
		// group is allowed.
		if(get(groupName, cache.getName()) != null)
		{
			/*throw exception when cache alreay register*/
			throw new RuntimeException("不能重复登记[" + groupName + "," + cache.getName() + "]");
		}
		
		/* initialize group map*/
		if(!groupMap.containsKey(groupName))
		{
			// Group maps are created on first registration and are removed only by
			// unregister(groupName) or destroy.
			Map group = Collections.synchronizedMap(new HashMap());
			groupMap.put(groupName, group);
		}
		
		Map group = (Map) groupMap.get(groupName);
		CacheInfoImpl info = new CacheInfoImpl(groupName, cache.getName(), System.currentTimeMillis());
		group.put(cache.getName(), info);
		// A new proxy is made on each call, and the passed cache object itself is not changed.
		return new CacheWithMonitor(groupName, cache);
	}
	
	/* (non-Javadoc)
	 * @see net.privatra.commons.cache.monitor.CacheMonitor#unregister(java.lang.String, java.lang.String)
	 */
	public void unregister(String groupName, String cacheName)
	{
		// An unknown group or cache is ignored; the group map stays even when it becomes empty, so
		// getGroupNames still lists it.
		if (!groupMap.containsKey(groupName))
		{
			return;
		}

		Map group = (Map) groupMap.get(groupName);
		group.remove(cacheName);
	}

	/**
	 * Called by every proxy; a cache that is not, or no longer, registered is skipped without
	 * error.
	 */
	private void hitN(String groupName, String cacheName)
	{
		CacheInfoImpl info = get(groupName, cacheName);
		if (info == null)
		{
			return;
		}
		info.hits++;
	}

	private void missN(String groupName, String cacheName)
	{
		CacheInfoImpl info = get(groupName, cacheName);
		if (info == null)
		{
			return;
		}
		info.misses++;
	}

	private void clearN(String groupName, String cacheName)
	{
		CacheInfoImpl info = get(groupName, cacheName);
		if (info == null)
		{
			return;
		}
		info.clears++;
	}

	/**
	 * Looks the record up in two steps and returns null when either the group or the cache name is
	 * absent; register, getCacheInfo and the three counters all rely on that null.
	 */
	private CacheInfoImpl get(String groupName, String cacheName)
	{
		/*check group exists*/
		if (!groupMap.containsKey(groupName))
		{
			return null;
		}

		/*check cache exists*/
		Map group = (Map) groupMap.get(groupName);
		if (!group.containsKey(cacheName))
		{
			return null;
		}

		CacheInfoImpl info = (CacheInfoImpl) group.get(cacheName);
		return info;
	}
	
	/* (non-Javadoc)
	 * @see net.privatra.commons.cache.monitor.CacheMonitor#getGroup(java.lang.String)
	 */
	public CacheInfo[] getGroup(String groupName)
	{
		// An unknown group yields an empty array, never null.
		if (!groupMap.containsKey(groupName))
		{
			return new CacheInfo[0];
		}
		Map group = (Map) groupMap.get(groupName);
		// The array is a snapshot of the group's records at this moment, in HashMap order.
		return (CacheInfo[]) group.values().toArray(new CacheInfo[group.size()]);
	}

	/* (non-Javadoc)
	 * @see net.privatra.commons.cache.monitor.CacheMonitor#getAll()
	 */
	public CacheInfo[] getAll()
	{
		List list = new LinkedList();
		// The map's lock is held while it is walked
		synchronized (groupMap)
		{
			Iterator maps = groupMap.values().iterator();
			while(maps.hasNext())
			{
				Map group = (Map)maps.next();
				list.addAll(group.values());
			}
		}
		// Records from every group, in no defined order; groups with no caches add nothing.
		return (CacheInfo[]) list.toArray(new CacheInfo[list.size()]);
	}
	
	/* (non-Javadoc)
	 * @see net.privatra.commons.cache.monitor.CacheMonitor#getGroupNames()
	 */
	public String[] getGroupNames()
	{
		// A snapshot of group names, including groups left empty by unregister(groupName,
		// cacheName).
		return (String[]) groupMap.keySet().toArray(new String[groupMap.size()]);
	}
	
	/* (non-Javadoc)
	 * @see net.privatra.commons.cache.monitor.CacheMonitor#unregister(java.lang.String)
	 */
	public void unregister(String groupName)
	{
		// Clearing the removed map drops its records, so proxies of those caches stop counting;
		// records already handed out keep their last values.
		Map map = (Map) groupMap.remove(groupName);
		if(map != null)
		{
			map.clear();
		}
	}

	/* (non-Javadoc)
	 * @see net.privatra.commons.cache.monitor.CacheMonitor#destroy()
	 */
	public void destroy()
	{
		// The null check makes a second destroy do nothing; any other method called after destroy
		// meets a null map, so the monitor must not be used again.
		if(this.groupMap != null)
		{
			Iterator values = this.groupMap.values().iterator();
			while(values.hasNext())
			{
				Map map = (Map) values.next();
				map.clear();
			}
			this.groupMap.clear();
			this.groupMap = null;
		}
	}
}
