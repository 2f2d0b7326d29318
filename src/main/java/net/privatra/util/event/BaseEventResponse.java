/*
 * Named response holding a key-value map that commands fill in; as in BaseEvent, putting null
 * removes the key.
 */
package net.privatra.util.event;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BaseEventResponse implements EventResponse, Serializable
{
	private String eventName;
	private Map context;
	
	/**
	 * Leaves context null, so get, put and remove throw NullPointerException on an instance built
	 * this way.
	 */
	public BaseEventResponse()
	{
		super();
	}
	
	public BaseEventResponse(String eventName)
	{
		super();
		this.eventName = eventName;	
		// context is always null at this point, so each instance from this constructor gets a
		// fresh HashMap.
		if(context==null)
			context = new HashMap();
	}	

	public BaseEventResponse(String eventName, Map map)
	{
		super();
		this.eventName = eventName;	
		// A null map is replaced by an empty HashMap; any other map is used itself.
		if(map==null)
			context = new HashMap();
		else
			context = map;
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
