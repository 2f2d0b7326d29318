/*
 * Receives a time value when some unit of work starts and when it ends.
 */
package net.privatra.waf.mvc;

public interface IMirror {

	public void start(long time);
	
	public void end(long time);
}
