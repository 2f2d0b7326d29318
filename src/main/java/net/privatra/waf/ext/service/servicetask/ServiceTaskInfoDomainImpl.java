/*
 * Moves a task record through numeric status codes and saves each change through the injected DAO.
 * register sets status 0, a newly generated id and the registration time, then inserts; start sets
 * 1 with a start time; success and failure set 2 or 3 with an end time, then update. Times are the
 * current clock as text. Lookup and paged query pass straight to the DAO.
 */
package net.privatra.waf.ext.service.servicetask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import net.privatra.commons.id.UUIDHexGenerator;
import net.privatra.util.Page;
import net.privatra.util.RowSelection;
import net.privatra.util.domain.BaseDomain;

/**
 * 异步任务领域层實現
 */
public class ServiceTaskInfoDomainImpl extends BaseDomain implements ServiceTaskInfoDomain{
  // 生成子的generator
  private UUIDHexGenerator generator = new UUIDHexGenerator();

  private ServiceTaskInfoDao taskInfoDao = null;
  
  /**
   * SimpleDateFormat is not thread-safe, and this instance is shared by every call on this domain
   * object, so getFormateDate is synchronized. The fixed pattern makes the stored times sort as
   * text, e.g. "20240105 09:30:00".
   */
  private SimpleDateFormat formator = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
  
  private synchronized String getFormateDate(){
    return formator.format(new Date());
  }

  /**
   * Rejects a missing DAO with IllegalStateException, since every other method here calls through
   * it.
   */
  protected void initDomain() {
    if (this.getTaskInfoDao() == null) {
      throw new IllegalStateException("属性taskInfoDao不能为空");
    }
  }

  public void registerTask(ServiceTaskInfo task) {
    task.setStatus(0);// 已登记
    task.setRegisterTime(getFormateDate());
    // Any id already on the task is replaced, so callers read the id from the task after this
    // returns; later updates find the row by it.
    task.setId((String) generator.generate());
    getTaskInfoDao().insertTask(task);
  }
  
  public void startTask(ServiceTaskInfo task){
    task.setStartTime(getFormateDate());
    task.setStatus(1);// 已开始
    getTaskInfoDao().updateTask(task);
  }
  
  public void successTask(ServiceTaskInfo task){
    task.setEndTime(getFormateDate());
    task.setStatus(2);// 成功
    getTaskInfoDao().updateTask(task);
  }
  
  public void failureTask(ServiceTaskInfo task){
    task.setEndTime(getFormateDate());
    task.setStatus(3);// 失败
    getTaskInfoDao().updateTask(task);
  }


  public ServiceTaskInfoDao getTaskInfoDao() {
    return taskInfoDao;
  }

  public void setTaskInfoDao(ServiceTaskInfoDao taskInfoDao) {
    this.taskInfoDao = taskInfoDao;
  }

  public ServiceTaskInfo getTask(String id) {
    return getTaskInfoDao().getTask(id);
  }

  @Override
  public Page query(RowSelection row, Map params) {
    return getTaskInfoDao().query(row, params);
  }

}
