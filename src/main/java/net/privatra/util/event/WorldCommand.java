/*
 * Command that writes the fixed value "World World" under key "world" into the response and logs
 * before and after; it does not read the event.
 */
package net.privatra.util.event;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WorldCommand extends BaseBusinessCommand
{
	private final static Log logger = LogFactory.getLog(WorldCommand.class);
	public WorldCommand()
	{
		super();
	}

	@Override
	public void doExecute(Event event, EventResponse resp)
		throws EventException
	{
		logger.info("WorldCommand start execute");
		resp.put("world", "World World");
		logger.info("WorldCommand finish execute ");
	}
}
