/*
 * Builds a CacheImpl, and takes the size and entry life time from the configuration only when it
 * is a ConfigurationSupport.
 */
package net.privatra.commons.cache;

/**
 * Default implementation of CacheBuilder, building CacheImpl instances.
 * 
 */
public class CacheBuilderSupport
    implements CacheBuilder {

    public Cache buildeCache(String cacheName, Configuration configuration) {
        if (configuration == null || !(configuration instanceof ConfigurationSupport)) {
            // Otherwise the cache is unbounded and its entries never expire.
            return new CacheImpl(cacheName);
        }
        ConfigurationSupport config = (ConfigurationSupport)configuration;
        return new CacheImpl(cacheName, config.getCacheSize(), config.getEntryLifeTime());
    }
}
