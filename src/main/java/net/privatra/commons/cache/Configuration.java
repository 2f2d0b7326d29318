package net.privatra.commons.cache;

/**
 * Configuration allows to customize behavior of CacheManager or Cache.
 * 
 */
public interface Configuration {
    
    /**
     * Method to merge specific configuration information with current configuration.
     * Values set in the specific configuration are used
     * instead of corresponding parameters of current configuration.
     * @param anotherConfiguration specific configuration.
     */
    public Configuration merge(Configuration anotherConfiguration);
    
    /**
     * CacheBuilderSupport reads the size only through ConfigurationSupport, so for other
     * implementations this value is not used when building.
     */
    public int getCacheSize();
}
