/*
 * Event that also names the command beans to run for it, parsed from a comma-separated list.
 */
package net.privatra.util.event;

import java.util.StringTokenizer;

public class EventCommandSupport extends BaseEvent implements BusinessCommandAware
{
	private String[] businessCommand;
	
	/**
	 * Leaves businessCommand null until setBusinessCommand is called.
	 */
	public EventCommandSupport(String eventName)
	{
		super(eventName);
	}

	public EventCommandSupport(String eventName, String cmd)
	{
		super(eventName);
		
		// StringTokenizer skips empty fields and keeps spaces, so "a,,b" gives a and b, while "a,
		// b" gives a and " b".
		StringTokenizer st = new StringTokenizer(cmd, ",");
		this.businessCommand = new String[st.countTokens()];
		int pos = 0;
		
		while(st.hasMoreTokens())
		{
			this.businessCommand[pos++] = st.nextToken();	
		}
		
		
	}
	public String[] getBusinessCommand()
	{
		return businessCommand;
	}

	public void setBusinessCommand(String[] strings)
	{
		businessCommand = strings;
	}

}
