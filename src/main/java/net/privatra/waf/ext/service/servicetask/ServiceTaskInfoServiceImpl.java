/*
 * Accepts a task naming a service bean, a method and arguments, records it as registered, and
 * queues it on the shared asynchronous invoker. On the worker thread the task is marked started,
 * the bean is fetched from the Spring context and the method is called reflectively with the
 * stored arguments, then the record is marked succeeded or failed. Lookups and paged queries read
 * records through the domain layer and convert them to view objects.
 */
package net.privatra.waf.ext.service.servicetask;

import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.MethodUtils;
import net.privatra.util.Page;
import net.privatra.util.RowSelection;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 服务任务服务层实现
 */
public class ServiceTaskInfoServiceImpl implements ServiceTaskInfoService,ApplicationContextAware{

  
  private class ServiceTask implements Runnable{
    
    private ServiceTaskInfo info = null;
    
    public ServiceTask(ServiceTaskInfo info){
      this.info = info;
    }

    @Override
    public void run() {
      getTaskInfoDomain().startTask(info);
      try {
        Object instance = ac.getBean(info.getService());
        // The method is matched by name and the exact classes of the arguments.
        MethodUtils.invokeExactMethod(instance, info.getMethod(), info.getArgs());
        getTaskInfoDomain().successTask(info);
      }catch (Exception e){
        getTaskInfoDomain().failureTask(info);
        // The failure is saved before rethrowing; the invoker then logs the exception and goes on
        // with the next task.
        throw new RuntimeException(e);
      }
    }
  }

  private ServiceTaskInfoDomain taskInfoDomain = null;
  
  private ApplicationContext ac = null;

  @Override
  public void addTask(ServiceTaskInfoView view) {
    ServiceTaskInfo info = ServiceTaskInfoViewUtils.getServiceTaskInfo(view);
    getTaskInfoDomain().registerTask(info);
    // The record is inserted before queueing, so the worker's updates find it by the id
    // registerTask assigned; invoke throws if the invoker was not started.
    AsynchronousInvoker.getInstance().invoke(new ServiceTask(info));
  }

  public void setApplicationContext(ApplicationContext ac) throws BeansException {
    this.ac = ac;
  }

  public ServiceTaskInfoDomain getTaskInfoDomain() {
    return taskInfoDomain;
  }

  public void setTaskInfoDomain(ServiceTaskInfoDomain taskInfoDomain) {
    this.taskInfoDomain = taskInfoDomain;
  }

  @Override
  public ServiceTaskInfoView getTask(String id) {
    ServiceTaskInfo info = getTaskInfoDomain().getTask(id);
    if(info==null){
      return null;
    }
    return ServiceTaskInfoViewUtils.getServiceTaskInfoView(info);
  }

  @Override
  public Page query(RowSelection row, Map params) {
    Page page = getTaskInfoDomain().query(row, params);
    List infoList = page.getDatas();
    List viewList  = ServiceTaskInfoViewUtils.getServcieTaskInfoViewList(infoList);
    page.setDatas(viewList);
    return page;
  }
 

}
