/*
 * Turns a task-info search request into a paged query. The six request parameters are copied into
 * searchCriteria as String arrays, null where a parameter is absent. The service then runs the
 * search with the helper's row selection, the result page is stored back on the helper, and the
 * view name "taskinfoview.query" is returned.
 */
package net.privatra.waf.mvc;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.privatra.waf.ext.service.servicetask.ServiceTaskInfoService;

public class ServiceTaskInfoQueryCommand extends QueryCommandSupport{
    private ServiceTaskInfoService taskInfoService=null;
    public String query(HttpServletRequest request,
                        HttpServletResponse response, QueryHelper queryHelper,
                        Map searchCriteria) throws Exception {
        searchCriteria.put("description", request.getParameterValues("description"));
        searchCriteria.put("service", request.getParameterValues("service"));
        searchCriteria.put("method", request.getParameterValues("method"));
        searchCriteria.put("status", request.getParameterValues("status"));
        searchCriteria.put("registerTime0", request.getParameterValues("registerTime0"));
        searchCriteria.put("registerTime1", request.getParameterValues("registerTime1"));

        // taskInfoService must be injected before query runs; it is read through the getter on
        // each call.
        queryHelper.setPage(getTaskInfoService().query(
                queryHelper.getRowSelection(), searchCriteria));
        return "taskinfoview.query";
    }
    public ServiceTaskInfoService getTaskInfoService() {
        return taskInfoService;
    }
    public void setTaskInfoService(ServiceTaskInfoService taskInfoService) {
        this.taskInfoService = taskInfoService;
    }

}
