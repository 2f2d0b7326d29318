/*
 * Lets an event list, in run order, the application-context bean names of the commands to run for
 * it.
 */
package net.privatra.util.event;

public interface BusinessCommandAware
{
	public String[] getBusinessCommand();
}
