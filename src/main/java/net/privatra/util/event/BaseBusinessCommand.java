/*
 * Base for commands: execute passes the event and response straight to the subclass hook
 * doExecute, which does the work and may throw EventException.
 */
package net.privatra.util.event;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BaseBusinessCommand implements BusinessCommand
{
	private static Log log = LogFactory.getLog(BaseBusinessCommand.class);
	
	public BaseBusinessCommand()
	{
		super();
	}
	
	public void execute(Event event, EventResponse resp)
		throws EventException
	{
		doExecute(event, resp);
	}	
	
	protected abstract void doExecute(Event event, EventResponse resp) 
		throws EventException;
}
