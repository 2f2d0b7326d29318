package net.privatra.waf.mvc;

/**
 * A command that ServletDispatcher, a forward or another command runs for the current request.
 */
public interface ICommand {

	/**
	 * Declared to throw any Exception, so checked exceptions pass straight to whoever runs the
	 * command.
	 */
	void execute() throws Exception;
}
