package net.privatra.commons.cache;

/**
 * Default implementation of Configuration.
 * 
 */
public class ConfigurationSupport
    implements Configuration {

    /**
     * Max size of cache before cached objects should be removed according to cache passivation
     * strategy.
     * By default = DEFAULT_CACHE_SIZE
     */
    private int cacheSize = CacheImpl.DEFAULT_CACHE_SIZE;

    /**
     * Time in millis during which cache object is considered as valid.
     * By default = DEFAULT_OBJECT_LIFE
     */
    private long entryLifeTime = CacheImpl.DEFAULT_OBJECT_LIFE;

    /**
     * Indicators showing that the corresponding values were actually set via setters
     */
    private boolean cacheSizeSet = false;
    /**
     * These flags let merge tell an explicit setting apart from the default, so explicitly setting
     * the default value still overrides.
     */
    private boolean entryLifeTimeSet = false;

    /**
     * Method to get cacheSize.
     * @return cacheSize.
     */
    public int getCacheSize() {
        return cacheSize;
    }

    /**
     * Method to get entryLifeTime.
     * @return entryLifeTime.
     */
    public long getEntryLifeTime() {
        return entryLifeTime;
    }

    //SETTERS
    /**
     * Method to set cacheSize.
     * @param size
     */
    public void setCacheSize(int size) {
        this.cacheSizeSet = true;
        this.cacheSize = size;
    }

    /**
     * Method to set entryLifeTime.
     * @param lifeTime
     */
    public void setEntryLifeTime(long lifeTime) {
        this.entryLifeTimeSet = true;
        this.entryLifeTime = lifeTime;
    }

    /**
     * Method to merge specific configuration information with current configuration.
     * Values set in the specific configuration are used
     * instead of corresponding parameters of current configuration.
     * @param anotherConfiguration specific configuration.
     */
    public Configuration merge(Configuration anotherConfiguration) {
        ConfigurationSupport newConfig = new ConfigurationSupport();
        newConfig.setCacheSize(getCacheSize());
        newConfig.setEntryLifeTime(getEntryLifeTime());

        if (anotherConfiguration != null && anotherConfiguration instanceof ConfigurationSupport) {
            ConfigurationSupport config = (ConfigurationSupport)anotherConfiguration;
            if (config.cacheSizeSet) {
                newConfig.setCacheSize(config.getCacheSize());
            }
            if (config.entryLifeTimeSet) {
                newConfig.setEntryLifeTime(config.getEntryLifeTime());
            }
        }

        return newConfig;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("size=").append(getCacheSize());
        sb.append(",");
        sb.append("entryLifeTime=").append(getEntryLifeTime());
        return sb.toString();
    }
}
