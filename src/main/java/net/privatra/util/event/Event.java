/*
 * Serializable named event whose data is read and written by key.
 */
package net.privatra.util.event;

import java.io.Serializable;


public interface Event extends Serializable
{
	public String getEventName();

	public Object get(String key);

	public void put(String key,Object obj);
	
	public void remove(String key);
}
