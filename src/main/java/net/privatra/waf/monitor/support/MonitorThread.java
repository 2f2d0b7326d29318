/*
 * Background worker that groups queued CmdLogDataBean records by Category and sends each group to
 * that category's log. addCommandDataBean adds to a static map under its lock. run moves the
 * contents of the map into a local copy under the lock, logs outside the lock, and sleeps one
 * second when the map is empty. This goes on until terminate sets exit.
 */
package net.privatra.waf.monitor.support;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.privatra.waf.monitor.Category;

public class MonitorThread extends Thread{
	private static HashMap map;
	boolean exit = false;
	Category category;
	
	public MonitorThread(){
		super();
		map = new HashMap();
	}
	
	public void run() {
		while (!exit) {
			try {
				if(map.size()>0){
					HashMap tempMap = new HashMap();
					synchronized(map){
						tempMap.putAll(map);
						map.clear();
					}
					LogBeans(tempMap);
				}else{
					sleep(1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}

	public void terminate() {
		exit = true;
	}

	
	
	public void LogBeans(Map map){
		Iterator iter = map.keySet().iterator();
		while(iter.hasNext()){
			Category cat = (Category)iter.next();
			// Each category gets the List of its queued beans in one call; two beans queued for
			// one category arrive as one list of two elements.
			cat.log(map.get(cat));
		}
	}
	
	public void addCommandDataBean(Category category,CmdLogDataBean bean){
		synchronized(map){
			if(map.containsKey(category)){
				((List)map.get(category)).add(bean);
			}else{
				List beans = new ArrayList();
				beans.add(bean);
				map.put(category, beans);
			}
			
		}
	}

}
