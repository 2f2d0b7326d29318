/*
 * Stores at most one exception per key in a map that can be swapped out, and reports whether any
 * are held.
 */
package net.privatra.waf.mvc;

import java.util.HashMap;
import java.util.Map;

import net.privatra.util.IExceptionHandler;

public class ExceptionHandlerSupport implements IExceptionHandler
{
    private Map map = new HashMap();

    public void addException(String key, Exception exception)
    {
        // A second exception under the same key replaces the first.
        getMap().put(key, exception);
    }

    public void clear()
    {
        getMap().clear();
    }

    /**
     * Returns the live map, not a copy, so changes made through it affect this handler.
     */
    public Map getExceptions()
    {
        return getMap();
    }

    public Map getMap()
    {
        return map;
    }

    public void setMap(Map map)
    {
        this.map = map;
    }

    public boolean hasExceptions()
    {
        return !getMap().isEmpty();
    }

	@Override
	public Exception get(String key) {
		// Returns null both for an unknown key and for a key mapped to null.
		return (getMap().get(key)==null)?null:(Exception) getMap().get(key);
	}

}
