/*
 * Serializable named result whose values commands put and callers read by key.
 */
package net.privatra.util.event;

import java.io.Serializable;

public interface EventResponse extends Serializable
{
	public String getEventName();

	public Object get(String key);

	public void put(String key, Object obj);
	
	public void remove(String key);
}
