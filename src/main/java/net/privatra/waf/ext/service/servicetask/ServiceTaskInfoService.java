package net.privatra.waf.ext.service.servicetask;

import java.util.Map;

import net.privatra.util.Page;
import net.privatra.util.RowSelection;

/**
 * 服务任务服务层接口
 * 支持各类异步任务
 */
public interface ServiceTaskInfoService {
  
  /**
   * 添加一个异步任务
   * 
   * @param task
   */
  public void addTask(ServiceTaskInfoView task);
  
  /**
   * 得到一个服务任务的详细信息
   * 
   * @param taskId
   * @return
   */
  public ServiceTaskInfoView getTask(String taskId);
  
  /**
   * 分页查询
   * @param row
   * @param params
   * @return
   */
  public Page query(RowSelection row, Map params);
  
  
}
