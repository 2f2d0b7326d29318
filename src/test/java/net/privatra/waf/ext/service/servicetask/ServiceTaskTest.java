/*
 * Runs service tasks through the asynchronous invoker that the listener starts in the classpath
 * application context. Each task names a bean, a method and its arguments. The run helper adds the
 * task, finds it again by its description and polls until the task's status reaches 2 or more. A
 * task that returned is recorded with status 2, and one that threw with status 3. Both the query
 * by filters and the taskinfo command are checked against these recorded statuses.
 */
package net.privatra.waf.ext.service.servicetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.privatra.util.Page;
import net.privatra.util.RowSelection;
import net.privatra.waf.ComponentFactory;
import net.privatra.waf.mvc.Dispatch;
import net.privatra.web.taglib.util.Global;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

/**
 * Service tasks run by the invoker that the web application's listener starts.
 */
public class ServiceTaskTest {

    private static ServiceTaskInfoService service;
    /**
     * Started with a null event in start and stopped in stop. Added tasks only get executed while
     * it runs.
     */
    private static final AsynchronousInvokerListener listener = new AsynchronousInvokerListener();

    @BeforeClass
    public static void start() {
        ComponentFactory.destroy();
        ComponentFactory.initApplicationContextInClassPath();
        listener.contextInitialized(null);
        service = (ServiceTaskInfoService) ComponentFactory.getBean("serviceTaskInfoService");
    }

    @AfterClass
    public static void stop() {
        listener.contextDestroyed(null);
        ComponentFactory.destroy();
    }

    /**
     * Builds a filter in the shape of a servlet parameter map, where each value is a one-element
     * String array.
     */
    private static Map filter(String name, String value) {
        Map params = new HashMap();
        params.put(name, new String[] {value});
        return params;
    }

    /** Adds the task and waits until it has ended, returning it as it was recorded. */
    private static ServiceTaskInfoView run(String method, Object[] args, String description) throws Exception {
        ServiceTaskInfoView task = new ServiceTaskInfoView();
        task.setService("codeService");
        task.setMethod(method);
        task.setArgs(args);
        task.setDescription(description);
        service.addTask(task);
        // The task's id is read back by querying on its description, so every description used in
        // this class must be unique for exactly one row to match.
        List found = service.query(new RowSelection(0, 10), filter("description", description)).getDatas();
        assertEquals(1, found.size());
        String id = ((ServiceTaskInfoView) found.get(0)).getId();
        // Polls every 20 ms for at most 10 s, and any status below 2 counts as not finished. On
        // timeout the last recorded state is returned, and the caller's status assertion reports
        // it.
        long until = System.currentTimeMillis() + 10000;
        ServiceTaskInfoView recorded = service.getTask(id);
        while (recorded.getStatus() < 2 && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            recorded = service.getTask(id);
        }
        return recorded;
    }

    @Test
    public void tasksRunTheNamedBeansMethodAndRecordHowTheyEnded() throws Exception {
        ServiceTaskInfoView done = run("getAll", new Object[] {"PET_CATEGORY"}, "load the categories");
        assertEquals(2, done.getStatus());
        assertEquals("getAll", done.getMethod());
        assertNotNull(done.getStartTime());
        assertNotNull(done.getEndTime());

        // Reading a table that does not exist throws inside the task. The throw is recorded as
        // status 3 and does not reach the caller.
        ServiceTaskInfoView failed = run("getAll", new Object[] {"NO_SUCH_TABLE"}, "load a table that is not there");
        assertEquals(3, failed.getStatus());

        assertNull(service.getTask("no such id"));
        Map byStatus = filter("status", "2");
        byStatus.put("service", new String[] {"codeService"});
        // Unlike the filters, sortName and sortType are given here as plain strings, and the query
        // accepts that form as well.
        byStatus.put("sortName", "DESCRIPTION");
        byStatus.put("sortType", "ASC");
        Page page = service.query(new RowSelection(0, 10), byStatus);
        assertEquals(1, page.getCount());
        assertEquals("load the categories", ((ServiceTaskInfoView) page.getDatas().get(0)).getDescription());
        // getCount is the total number of matching rows, two with no filter, whatever row the
        // selection starts at.
        assertEquals(2, service.query(new RowSelection(1, 10), new HashMap()).getCount());
        // a servlet parameter map holds the sort as arrays too
        Map asParameters = filter("status", "2");
        asParameters.put("sortName", new String[] {"DESCRIPTION"});
        asParameters.put("sortType", new String[] {"DESC"});
        assertEquals(1, service.query(new RowSelection(0, 10), asParameters).getCount());

        // the task query command shows them in its grid
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/taskinfo.cmd");
        request.addParameter("status", "3");
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The taskinfo command filters on the status parameter and stores the resulting page under
        // the request attribute named by the flexgrid.data setting.
        Dispatch.run("taskinfo", request, response, new MockServletContext());
        assertEquals("/WEB-INF/jsp/taskinfo.jsp", response.getForwardedUrl());
        Page shown = (Page) request.getAttribute(Global.getString("flexgrid.data"));
        assertEquals(1, shown.getCount());
        assertEquals("load a table that is not there", ((ServiceTaskInfoView) shown.getDatas().get(0)).getDescription());
    }
}
