/*
 * Name and empty context built on BaseEvent, so it is an Event and does not implement
 * EventResponse.
 */
package net.privatra.util.event;

import java.io.Serializable;
import java.util.Map;

public class EmptyEventResponse extends BaseEvent implements Serializable
{
    public EmptyEventResponse(String eventName)
    {
        super(eventName);
    }
    
    /**
     * The map argument is ignored.
     */
    public EmptyEventResponse(String eventName, Map map) {
        super(eventName);
    }    
}
