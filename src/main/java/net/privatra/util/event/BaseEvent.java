/*
 * Named event carrying a key-value context map. Putting a null value removes the key, so a stored
 * null and a missing key both read back as null.
 */
package net.privatra.util.event;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BaseEvent implements Event, Serializable
{
	private String eventName;
	private Map context = new HashMap();
	
	public BaseEvent(String eventName)
	{
		super();
		this.eventName = eventName;	
	}
	
	/**
	 * Uses the given map itself, so later puts show up in the caller's map; a null map leaves
	 * context null, and get, put and remove then throw NullPointerException.
	 */
	public BaseEvent(String eventName, Map map)
	{
		super();
		this.eventName = eventName;	
		this.context = map;
	}	
	
	
	
	public String getEventName()
	{
		return eventName;
	}

	public Object get(String key)
	{
		return context.get(key);
	}

	public void put(String key,Object obj)
	{
		
		if(obj == null)
		{
			context.remove(key);	
		}
		else
		{
			context.put(key, obj);	
		}
	}
	
	public void remove(String key)
	{
		context.remove(key);	
	}
}
