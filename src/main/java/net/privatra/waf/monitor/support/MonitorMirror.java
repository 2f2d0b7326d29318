/*
 * Records command timing for the monitor. start stores the start time in the current
 * CommandContext. end first checks whether logging is enabled for the category named after the
 * command's class. If it is, end builds a CmdLogDataBean from the context and request and queues
 * it on one shared MonitorThread, which it starts when the first enabled record arrives.
 */
package net.privatra.waf.monitor.support;

import net.privatra.commons.id.UUIDHexGenerator;
import net.privatra.waf.monitor.Category;
import net.privatra.waf.monitor.MonitorManager;
import net.privatra.waf.mvc.CommandContext;
import net.privatra.waf.mvc.ServletCommandContext;

public class MonitorMirror {
	private static UUIDHexGenerator uuidHexGenerator = new UUIDHexGenerator();
	static{
		uuidHexGenerator.setSeparator(":");
	}
	private static MonitorThread thread;
	static{
		thread = new MonitorThread();
		// As a daemon, the worker thread does not keep the JVM running.
		thread.setDaemon(true);
	}
	public static void start(long time){
		CommandContext.getContext().setCommandStartTime(time);
	}
	public static void end(long time){
		Category category = MonitorManager.getCategory(CommandContext.getContext().getCommand().getClass().getName());
		if(category.isLogEnabled()){
			CmdLogDataBean bean =new CmdLogDataBean();
			bean.setBeanId(CommandContext.getName());
			String method = ServletCommandContext.getRequest().getParameter("method");
			// When the request has no method parameter, the record stores an empty string.
			if(method==null){
				method="";
			}
			bean.setId(String.valueOf(uuidHexGenerator.generate()));
			bean.setMethod(method);
			bean.setStartTime(CommandContext.getContext().getCommandStartTime());
			bean.setEndTime(time);
			// The check and start are one step, since the thread can be started only once.
			synchronized(MonitorMirror.class){
				if(thread.isAlive() == false){
					thread.start();
				}
			}
			thread.addCommandDataBean(category, bean);
		}
	}
}
