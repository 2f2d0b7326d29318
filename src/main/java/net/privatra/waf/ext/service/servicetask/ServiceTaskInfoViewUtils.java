/*
 * Copies task data field by field between the persistence type and the view type, in both
 * directions, singly or for whole lists. Each list method builds a new list of the same size and
 * converts elements in order. Each element is cast to the expected source type, so a list holding
 * anything else throws ClassCastException.
 */
package net.privatra.waf.ext.service.servicetask;

import java.util.ArrayList;
import java.util.List;

/**
 * ServiceTaskInfo convert to ServiceTaskView
 */
public class ServiceTaskInfoViewUtils {

  /**
   * 根据ServiceTaskInfoView得到ServiceTaskInfo
   * 
   * @param view
   * @return
   */
  public static ServiceTaskInfo getServiceTaskInfo(ServiceTaskInfoView view) {
    // A null view throws NullPointerException at the first getter.
    ServiceTaskInfo info = new ServiceTaskInfo();
    info.setArgs(view.getArgs());
    info.setDescription(view.getDescription());
    info.setEndTime(view.getEndTime());
    info.setId(view.getId());
    info.setMethod(view.getMethod());
    info.setRegisterTime(view.getRegisterTime());
    info.setService(view.getService());
    info.setStartTime(view.getStartTime());
    info.setStatus(view.getStatus());
    return info;
  }

  /**
   * 根据ServiceTaskInfo得到ServiceTaskInfoView
   * @param info
   * @return
   */
  public static ServiceTaskInfoView getServiceTaskInfoView(ServiceTaskInfo info) {
    ServiceTaskInfoView view = new ServiceTaskInfoView();
    view.setArgs(info.getArgs());
    view.setDescription(info.getDescription());
    view.setEndTime(info.getEndTime());
    view.setId(info.getId());
    view.setMethod(info.getMethod());
    view.setRegisterTime(info.getRegisterTime());
    view.setService(info.getService());
    view.setStartTime(info.getStartTime());
    view.setStatus(info.getStatus());

    return view;
  }

  /**
   * 把ServiceTaskInfoView列表转化为Po
   * 
   * @param list
   * @return
   */
  public static List getServcieTaskInfoList(List list) {
    // An empty list gives an empty list; a null list throws at size().
    List ret = new ArrayList(list.size());
    for (int i = 0; i < list.size(); i++) {
      ServiceTaskInfoView view = (ServiceTaskInfoView) list.get(i);
      ServiceTaskInfo info = getServiceTaskInfo(view);
      ret.add(info);
    }
    return ret;
  }

  /**
   * 把Po列表转化为ServiceTaskInfoView列表
   * 
   * @param list
   * @return
   */
  public static List getServcieTaskInfoViewList(List list) {
    // The service layer uses this to replace a page's records with views before returning the
    // page.
    List ret = new ArrayList(list.size());
    for (int i = 0; i < list.size(); i++) {
      ServiceTaskInfo info = (ServiceTaskInfo) list.get(i);
      ServiceTaskInfoView view = getServiceTaskInfoView(info);
      ret.add(view);
    }
    return ret;
  }
}
