/*
 * Abstract base for event handlers that adds no behavior and leaves doProcess to subclasses.
 */
package net.privatra.util.event;

public abstract class AbstractEventHandlerService implements EventHandlerService
{

	public AbstractEventHandlerService()
	{
		super();
	}

}
