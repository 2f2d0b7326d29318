/*
 * Registers two commands and EventHandlerServiceBusinessCommandSupport in a
 * StaticApplicationContext and runs events through the service. An event names its commands as a
 * comma-separated list of bean names; each one runs and adds its result to one response carrying
 * the event's name. An unknown name fails with a RuntimeException, and an event without commands
 * is refused with EventException. Separately, the empty event classes must still store values.
 */
package net.privatra.util.event;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.StaticApplicationContext;

public class EventChainTest {

    private EventHandlerService service;

    @Before
    public void context() {
        StaticApplicationContext context = new StaticApplicationContext();
        context.registerSingleton("hello", HelloCommand.class);
        context.registerSingleton("world", WorldCommand.class);
        context.registerSingleton("eventService", EventHandlerServiceBusinessCommandSupport.class);
        context.refresh();
        // The service comes from the refreshed context, which also holds the commands an event
        // names.
        service = (EventHandlerService) context.getBean("eventService");
    }

    @Test
    public void runsTheNamedCommandsIntoOneResponse() throws EventException {
        EventResponse resp = service.doProcess(new EventCommandSupport("x", "hello,world"));
        assertEquals("x", resp.getEventName());
        // Each command stores its result under its own bean name in the shared response.
        assertEquals("Hello Hello", resp.get("hello"));
        assertEquals("World World", resp.get("world"));
    }

    @Test(expected = RuntimeException.class)
    public void anUnknownCommandFails() throws EventException {
        service.doProcess(new EventCommandSupport("x", "hello,nobody"));
    }

    @Test
    public void emptyEventsGivenAMapStillHoldValues() {
        // Even with null as the second constructor argument, the event and the response still
        // store and return values.
        EmptyEvent event = new EmptyEvent("e", null);
        event.put("k", "v");
        assertEquals("v", event.get("k"));
        EmptyEventResponse response = new EmptyEventResponse("r", null);
        response.put("k", "w");
        assertEquals("w", response.get("k"));
    }

    @Test(expected = EventException.class)
    public void anEventWithoutCommandsIsRefused() throws EventException {
        service.doProcess(new EmptyEvent("empty"));
    }
}
