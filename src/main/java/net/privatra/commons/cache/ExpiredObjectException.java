package net.privatra.commons.cache;

/**
 * Exception thrown if a cached object has expired.
 */
public class ExpiredObjectException
    extends Exception {

    private Object key;
    private Object object;

    /**
     * This constructor leaves the key and object as null.
     */
    public ExpiredObjectException() {
        super();
    }

    /**
     * Constructor.
     * @param key key of the expired object.
     * @param object the expired object itself.
     */
    public ExpiredObjectException(Object key, Object object) {
        // The key is concatenated into the message, so a null key reads as "null"; getKey and
        // getObject return the two arguments as given.
        super("缓存对象[" + key + "]已经失效");
        this.key = key;
        this.object = object;
    }

    public Object getKey() {
        return key;
    }

    public Object getObject() {
        return object;
    }

}
