/*
 * Processes one event and returns the response built for it, or throws EventException.
 */
package net.privatra.util.event;

public interface EventHandlerService
{
	public EventResponse doProcess(Event event) 
		throws EventException;
}
