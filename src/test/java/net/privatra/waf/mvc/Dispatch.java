/*
 * Repeats the per-request setup the dispatcher performs, then runs a command by name. prepare
 * resets the command context, installs new exception, message and error handlers, wraps a
 * multipart request and binds request, response and servlet context. command looks the command up
 * and records it with its name and URL.
 */
package net.privatra.waf.mvc;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.privatra.waf.CommandFactory;
import net.privatra.web.upload.MultipartRequestWrapper;

/**
 * Runs a command as ServletDispatcher.service does once its licence check has passed.
 */
public class Dispatch {

    /** The command context of a new request, its multipart body parsed. */
    public static void prepare(HttpServletRequest request, HttpServletResponse response, ServletContext context) {
        // Cleared first so nothing an earlier run left in the context survives into this one.
        CommandContext.getContext().clear();
        request.getSession();
        CommandContext.getContext().setExceptionHandler(new ExceptionHandlerSupport());
        CommandContext.getContext().setMessageHandler(new MessageHandlerSupport());
        CommandContext.getContext().setErrorHandler(new ErrorHandlerSupport());
        if (MultipartRequestWrapper.isMultiPart(request)) {
            // The wrapper replaces the local request, so the wrapper is what gets bound below; any
            // other request is bound as it came.
            request = new MultipartRequestWrapper(request);
        }
        ServletCommandContext.setContext(request, response, context);
    }

    /** The named command, recorded in the context. */
    public static ICommand command(String name) {
        ICommand command = CommandFactory.getCommand(name);
        ServletCommandContext.setCommandName(name);
        CommandContext.getContext().setCommand(command);
        CommandContext.getContext().setURL("/" + name + ".cmd");
        return command;
    }

    public static void run(String name, HttpServletRequest request, HttpServletResponse response, ServletContext context)
            throws Exception {
        prepare(request, response, context);
        // prepare must come before command, because its clear would erase the command that command
        // just recorded.
        command(name).execute();
    }
}
