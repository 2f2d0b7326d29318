/*
 * Single shared factory for JGroups NotificationBus instances: getBus creates and starts a bus,
 * sets its channel options and consumer, and records it in a static list so that destroy can stop
 * every bus made so far.
 */
package net.privatra.commons.cache.multi;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jgroups.Channel;
import org.jgroups.blocks.NotificationBus;

public class JGroupsBusManager
{
	protected Log logger = LogFactory.getLog(getClass());

	private static List busList = new ArrayList();

	private JGroupsBusManager()
	{

	}

	private static JGroupsBusManager instance = new JGroupsBusManager();

	public static JGroupsBusManager getInstance()
	{
		return instance;
	}

	public NotificationBus getBus(String busName, String channelProps, NotificationBus.Consumer consumer)
	{
		if(logger.isInfoEnabled())
		{
			logger.info("建立jgroups通道[" + channelProps + "]");
		}
		try
		{
			NotificationBus bus = new NotificationBus(busName, channelProps);
			bus.start();
			// Channel.LOCAL false keeps this member from receiving its own messages, and
			// AUTO_RECONNECT true lets the channel reconnect on its own.
			bus.getChannel().setOpt(Channel.LOCAL, new Boolean(false));
			bus.getChannel().setOpt(Channel.AUTO_RECONNECT, new Boolean(true));
			bus.setConsumer(consumer);
			busList.add(bus);
			if (logger.isInfoEnabled())
			{
				logger.info("建立jgroups通道成功!");
			}
			return bus;
		}
		catch (Exception e)
		{
			logger.error("建立jgroups通道出错!", e);
			// A bus that fails part-way through setup is not added to the list.
			throw new RuntimeException("建立jgroups通道出错!", e);
		}
	}
	
	public void destroy()
	{
		for(int i = 0; i < busList.size(); i++)
		{
			// Each stop has its own try, so one failing bus does not leave the rest running.
			try
			{
				((NotificationBus)busList.get(i)).stop();
			}
			catch(Exception e)
			{
				logger.error("关闭jgroups通道出错", e);
			}
		}
		busList.clear();
	}
}
