/*
 * Checked exception for event processing that can carry a message, a nested throwable, or both.
 */
package net.privatra.util.event;

import java.io.Serializable;


public class EventException extends Exception implements Serializable
{

	private Throwable nest = null;

	  public EventException()
	  {
	    super();
	  }


	  public EventException(String message)
	  {
	    super(message);
	  }


	  /**
	   * The throwable is kept only in nest and not handed to Exception, so getCause and getMessage
	   * both return null.
	   */
	  public EventException(Throwable throwable)
	  {
	    this.nest = throwable;
	  }


	  public EventException(String message, Throwable throwable)
	  {
	    super(message);
	    this.nest = throwable;
	  }

}
