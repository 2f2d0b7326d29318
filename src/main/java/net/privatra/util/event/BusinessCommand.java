/*
 * Serializable unit of work that reads an event and writes its results into the shared response.
 */
package net.privatra.util.event;

import java.io.Serializable;

public interface BusinessCommand  extends Serializable
{
	public void execute(Event event, EventResponse eventResponse) 
		throws EventException;

}
