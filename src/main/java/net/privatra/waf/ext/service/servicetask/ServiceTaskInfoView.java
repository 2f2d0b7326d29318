package net.privatra.waf.ext.service.servicetask;

/**
 * A service task as the service layer hands it to its callers: the same fields as the
 * ServiceTaskInfo that the domain layer keeps, copied by ServiceTaskInfoViewUtils.
 */
public class ServiceTaskInfoView extends ServiceTaskInfo {
}
