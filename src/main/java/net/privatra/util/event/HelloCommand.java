/*
 * Command that writes the fixed value "Hello Hello" under key "hello" into the response and logs
 * before and after; it does not read the event.
 */
package net.privatra.util.event;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HelloCommand extends BaseBusinessCommand
{
	private final static Log logger = LogFactory.getLog(HelloCommand.class);
	public HelloCommand()
	{
		super();
	}

	@Override
	public void doExecute(Event event, EventResponse resp)
		throws EventException
	{
		logger.info("HelloCommand start execute");
		resp.put("hello", "Hello Hello");
		logger.info("HelloCommand finish execute ");
	}
}
