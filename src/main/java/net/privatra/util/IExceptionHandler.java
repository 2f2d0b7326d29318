/*
 * Holds exceptions by string key, with a lookup of one key and the whole map.
 */
package net.privatra.util;

import java.util.Map;

public interface IExceptionHandler
{
    void addException(String key, Exception exception);

    void clear();

    Map getExceptions();

    boolean hasExceptions();

    Exception get(String key);
}
