/*
 * Persistence contract for task records: insert, update, delete by id, fetch one by id, and a
 * paged query filtered by a parameter map.
 */
package net.privatra.waf.ext.service.servicetask;

import java.util.Map;

import net.privatra.util.Page;
import net.privatra.util.RowSelection;

/**
 * 服务任务数据存取层接口
 */
public interface ServiceTaskInfoDao {

  public void insertTask(ServiceTaskInfo task);
  
  public void updateTask(ServiceTaskInfo task);
  
  public void deleteTask(String id);
  
  public ServiceTaskInfo getTask(String id);
  
  public Page query(RowSelection row, Map params);
}
