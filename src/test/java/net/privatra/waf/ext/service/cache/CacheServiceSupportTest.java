/*
 * Tests CacheServiceSupport wired by hand to a cache builder and to a manager that reports to a
 * monitor. The @Before method builds a fresh set for each test. Configuration is given per key:
 * "global" supplies the 100-entry size for any group, "small.global" caps every cache of group
 * "small" at two entries, and "small.short" gives that one cache a 30 ms entry life time. The
 * tests cover hit and miss counting, least-recently-used eviction, expiry of single entries and
 * expiry of a whole cache followed by its rebuild under the same name.
 */
package net.privatra.waf.ext.service.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import net.privatra.commons.cache.CacheBuilderSupport;
import net.privatra.commons.cache.CacheManagerSupport;
import net.privatra.commons.cache.ConfigurationSupport;
import net.privatra.commons.cache.ExpiredCacheException;
import net.privatra.commons.cache.ExpiredObjectException;
import net.privatra.commons.cache.monitor.CacheInfo;
import net.privatra.commons.cache.monitor.CacheMonitorSupport;

import org.junit.Before;
import org.junit.Test;

public class CacheServiceSupportTest {

    private CacheServiceSupport service;
    private CacheManagerSupport manager;
    private CacheMonitorSupport monitor;

    /**
     * A zero argument leaves that setting at the ConfigurationSupport default, so config(0, 30)
     * sets only the life time.
     */
    private static ConfigurationSupport config(int size, long life) {
        ConfigurationSupport c = new ConfigurationSupport();
        if (size != 0) c.setCacheSize(size);
        if (life != 0) c.setEntryLifeTime(life);
        return c;
    }

    @Before
    public void service() throws Exception {
        monitor = new CacheMonitorSupport();
        manager = new CacheManagerSupport();
        manager.setCacheMonitor(monitor);
        service = new CacheServiceSupport();
        service.setCacheBuilder(new CacheBuilderSupport());
        service.setCacheManager(manager);
        Map conf = new HashMap();
        conf.put("global", config(100, 0));
        conf.put("small.global", config(2, 0));
        conf.put("small.short", config(0, 30));
        service.setCacheConfiguration(conf);
        // Called after all setters, so that the configuration map is in place when the service
        // takes it in.
        service.afterPropertiesSet();
    }

    @Test
    public void putGetRemoveAndCountHitsAndMisses() throws Exception {
        service.put("g", "c", "k", "v");
        assertEquals("v", service.get("g", "c", "k"));
        assertNull(service.get("g", "c", "absent"));
        // getSize reports the configured capacity, 100 from "global", not the single entry the
        // cache holds.
        assertEquals(100, service.getSize("g", "c"));
        assertEquals("v", service.remove("g", "c", "k"));
        assertFalse(service.containsKey("g", "c", "k"));
        // A cache that was never created makes get return null rather than throw.
        assertNull(service.get("g", "nocache", "k"));

        CacheInfo info = monitor.getCacheInfo("g", "c");
        // The hit is the get of "k" and the miss the get of "absent". Neither containsKey nor the
        // lookup on the uncreated "nocache" adds to these counts.
        assertEquals(1, info.getHits());
        assertEquals(1, info.getMisses());

        service.deleteCache("g", "c");
        assertFalse(service.existsCache("g", "c"));
        assertEquals(0, service.getKeys("g", "c").length);
        // After deleteCache a put creates the cache again, and the following get finds the new
        // value.
        service.put("g", "c", "k", "again");    // the monitor took the deletion too
        assertEquals("again", service.get("g", "c", "k"));
    }

    @Test
    public void groupConfigurationBoundsTheCacheByLeastRecentUse() throws Exception {
        // The group caps this cache at two entries. Reading "a" makes "b" the least recently used,
        // so adding "c" evicts "b" and keeps "a".
        service.put("small", "lru", "a", "1");
        service.put("small", "lru", "b", "2");
        service.get("small", "lru", "a");
        service.put("small", "lru", "c", "3");
        assertTrue(service.containsKey("small", "lru", "a"));
        assertFalse(service.containsKey("small", "lru", "b"));
        assertEquals(2, service.getSize("small", "lru"));
    }

    @Test
    public void entriesExpireAfterTheirLifeTime() throws Exception {
        service.put("small", "short", "k", "v");
        // Sixty milliseconds is twice the 30 ms life time, which leaves a margin for timer
        // resolution.
        Thread.sleep(60);
        try {
            // The first read of an expired entry throws ExpiredObjectException carrying the key
            // and the stale value. The later read returns null, so the entry is gone once it has
            // been reported.
            service.get("small", "short", "k");
            fail("the entry has expired");
        } catch (ExpiredObjectException e) {
            assertEquals("k", e.getKey());
            assertEquals("v", e.getObject());
        }
        assertNull(service.get("small", "short", "k"));
    }

    @Test
    public void anExpiredCacheIsRebuiltUnderItsName() throws Exception {
        // This life time applies to whole caches. After the 60 ms sleep, getCache throws and
        // createCache builds an empty cache under the same name. Setting -1 turns that expiry off
        // again, so the reads that follow do not expire.
        manager.setCacheLifeTime(30);
        service.put("g", "c", "k", "old");
        Thread.sleep(60);
        try {
            service.getCache("g", "c");
            fail("the cache has expired");
        } catch (ExpiredCacheException expected) {
        }
        assertNotNull(service.createCache("g", "c"));
        manager.setCacheLifeTime(-1);
        assertNull(service.get("g", "c", "k"));
        service.put("g", "c", "k", "new");
        assertEquals("new", service.get("g", "c", "k"));
    }
}
