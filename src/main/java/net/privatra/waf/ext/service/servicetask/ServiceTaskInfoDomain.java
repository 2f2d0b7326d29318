package net.privatra.waf.ext.service.servicetask;

import java.util.Map;

import net.privatra.util.Page;
import net.privatra.util.RowSelection;

/**
 * 异步任务领域层接口
 */
public interface ServiceTaskInfoDomain {

  /**
   * 登记任务
   * @param task
   */
  public void registerTask(ServiceTaskInfo task);
  
  /**
   * 得到一个异步任务
   * @param id
   * @return
   */
  public ServiceTaskInfo getTask(String id);
  
  /**
   * 开始任务
   * @param task
   */
  public void startTask(ServiceTaskInfo task);
  
  /**
   * 任务成功
   * @param task
   */
  public void successTask(ServiceTaskInfo task);
  
  /**
   * 任务失败
   * @param task
   */
  public void failureTask(ServiceTaskInfo task);
  
  /**
   * 分页查询服务任务基本信息
   * @param params
   * @param row
   * @return
   */
  public Page query(RowSelection row, Map params);
}
