/*
 * Event with a name and an empty context.
 */
package net.privatra.util.event;

import java.io.Serializable;
import java.util.Map;

public class EmptyEvent extends BaseEvent implements Serializable
{
    public EmptyEvent(String eventName)
    {
        super(eventName);
    }
    
    /**
     * The map argument is ignored, so the context starts empty.
     */
    public EmptyEvent(String eventName, Map map) {
        super(eventName);
    }    
}
