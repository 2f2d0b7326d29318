/*
 * Runs submitted Runnable tasks one at a time, in submission order, on a single background thread.
 * invoke appends to the shared linked list and wakes the worker. The worker waits on that list
 * while it is empty and the flag is set, takes the head, and runs it outside the lock so
 * submitters are not blocked. start must come before invoke; stop clears the flag and interrupts
 * the worker to end its wait.
 */
package net.privatra.waf.ext.service.servicetask;

import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AsynchronousInvoker {
  /** 打印日志 */
  private Log logger = LogFactory.getLog(this.getClass());


  /** 有效标志 */
  private boolean runnable = false;

  /** 任务列表 */
  private LinkedList taskList = new LinkedList();

  /** 任务触发线程 */
  private class Invoker implements Runnable {

    @Override
    public void run() {
      while (runnable == true) {
        Runnable task = null;
        // 取出一个请求进行处理
        synchronized (taskList) {
          while (runnable == true && taskList.isEmpty()) {
            try {
              taskList.wait();
            } catch (InterruptedException e) {
            }
          }
          // After stop wakes the worker the list may be empty, so task stays null and the outer
          // loop ends; tasks still queued then stay in the list.
          if (taskList.isEmpty()==false) {
            task = (Runnable) taskList.removeFirst();
          }
        }
        if (task != null) {
          try {
            task.run();
          } catch (Throwable t) {
            logger.error("task run error", t);
          }
        }
      }
    } // run
  } //Invoker

  /** 任务触发器 */
  private Invoker invoker = null;

  /** 任务线程 */
  private Thread invokerThread = null;

  /** 无参构造器 */
  private AsynchronousInvoker() {
  }

  /** 单例对象 */
  private static AsynchronousInvoker instance = new AsynchronousInvoker();

  /** 得到实例 */
  public static AsynchronousInvoker getInstance() {
    return instance;
  }

  /**
   * 调用
   * 
   * @param task
   */
  public void invoke(Runnable task) {
    // Checked before locking, so a task submitted before start or after stop is refused with
    // IllegalStateException.
    if (runnable == false) {
      throw new IllegalStateException("Invoker is not runnable");
    }
    synchronized (taskList) {
      taskList.addLast(task);
      taskList.notifyAll();
    }
  }

  /** 开始 */
  public void start() {
    // Repeated start calls are ignored, so only one worker thread exists per start.
    if (runnable == true) {
      return;
    }
    runnable = true;
    invoker = new Invoker();
    invokerThread = new Thread(invoker, "AsynchronousInvoker.invokerThread");
    invokerThread.start();
  }

  /** 停止 */
  public void stop() {
    if (runnable == false) {
      return;
    }
    runnable = false;
    invokerThread.interrupt();
  }
}
