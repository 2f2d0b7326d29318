/*
 * Dispatches an event to command beans looked up by name in the Spring application context.
 * doProcess reads the names from a BusinessCommandAware event, creates one response named after
 * the event, runs each command against it in array order and returns it. Spring injects the
 * context through setApplicationContext, and this must happen before doProcess.
 */
package net.privatra.util.event;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class EventHandlerServiceBusinessCommandSupport extends AbstractEventHandlerService
		implements EventHandlerService, ApplicationContextAware
{
	private final static Log log = LogFactory.getLog(EventHandlerServiceBusinessCommandSupport.class);

	private ApplicationContext applicationContext = null;
	
	public EventResponse doProcess(Event event) throws EventException
	{
		// Only events that list their commands can be dispatched; any other event fails with a
		// checked EventException.
		if(!(event instanceof BusinessCommandAware))
			throw new EventException("unsurported event["+event.getClass()+"]" + event.getEventName());
		log.info("EventHandlerServiceBusinessCommandSupport doProcess event[" + event.getEventName() + "] start");
		
		String[] cmds = ((BusinessCommandAware)event).getBusinessCommand();
		// All commands share this one response, so a later command sees and can overwrite keys
		// written by earlier ones; with HelloCommand then WorldCommand, it ends holding "hello"
		// and "world".
		EventResponse resp = new BaseEventResponse(event.getEventName());
		for(int i=0; i<cmds.length; i++)
		{
			// A failing command stops the loop, and its exception propagates without returning a
			// response.
			BusinessCommand cmd = this.getBusinessCommand(cmds[i]);
			cmd.execute(event, resp);
		}
		log.info("EventHandlerServiceBusinessCommandSupport doProcess event[" + event.getEventName() + "] finish");
		return resp;
	}
	
	protected BusinessCommand getBusinessCommand(String cmd)
	{
		try
		{
			// Any failure, such as an unknown name, a bean of another type or an unset context, is
			// rethrown as a RuntimeException that names the command.
			return (BusinessCommand) this.getApplicationContext().getBean(cmd);
			
		} 
		catch (Throwable t)
		{
			log.error("can't get BusinessCommand", t);	
			throw new RuntimeException("can't get BusinessCommand["+cmd+"]" + t.getMessage());
		}
	}	

	public void setApplicationContext(ApplicationContext applicationContext)
		throws BeansException
	{
		this.applicationContext = applicationContext;	
	}
	
	public ApplicationContext getApplicationContext()
	{
		return applicationContext;
	}

}
