package net.privatra.commons.cache;

/**
 * Builds caches from a name and a configuration. CacheBuilderSupport is
 * the default implementation; use a custom implementation of CacheBuilder
 * in order to change cache behaviour.
 * 
 */
public interface CacheBuilder {

    /**
     * Method to build cache with given name and with cache configuration.
     * @param cacheName name of cache.
     * @param configuration configuration of cache.
     * @return built cache.
     */
    public Cache buildeCache(String cacheName, Configuration configuration);
}
