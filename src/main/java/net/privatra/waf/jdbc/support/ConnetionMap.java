/*
 * Keeps a static table of open monitored connections keyed by an integer count, so they can be
 * listed or closed by number. Callers add entries with addOpened and take them out with
 * removeOpened, and each access to the table takes its own lock. kill closes the connection
 * outside the lock and only then removes the entry.
 */
package net.privatra.waf.jdbc.support;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import net.privatra.commons.exception.BaseRuntimeException;

public class ConnetionMap {
	private static Hashtable opened = new Hashtable(10);

	public static void addOpened(int count, MonitorConnection c) {
		synchronized (opened) {
			opened.put(new Integer(count), c);
		}
		
	}
	public static Map getOpened() {
		synchronized (opened) {
			return opened;
		}
		
	}
	public static String printOpened() {
		StringBuffer sb = new StringBuffer();
		long curTime = System.currentTimeMillis();
		synchronized (opened) {
			Enumeration enums = opened.keys();
			sb.append("当前活动连接:\n");
			while (enums.hasMoreElements()) {
				Integer key = (Integer)enums.nextElement();
				MonitorConnection c = (MonitorConnection)opened.get(key);
				// Elapsed time is the current time minus the start time: a connection started at
				// 1000 ms and printed at 4500 ms shows 3500.
				sb.append('[').append(key.toString()).append("]，耗时="
							).append(curTime - c.getStartTime()
							).append(",开始时间="
							).append(c.getStartTime()
							).append(",当前时间="
							).append(curTime).append('\n');
				sb.append("\n<br>");
			}
		}
		return sb.toString();
	}
	public static void removeOpened(int count) {
		synchronized (opened) {
			opened.remove(new Integer(count));
		}
		
	}
	public static void kill(int count) {
		Connection conn = null;
		synchronized (opened) {
			conn = (Connection)opened.get(new Integer(count));
		}
		
		try {
			conn.close();
		} catch (SQLException e) {
			// If close throws, the exception is wrapped and thrown before the removal below, so
			// the entry stays in the table.
			throw new BaseRuntimeException(e);
		}
		synchronized (opened) {
			opened.remove(new Integer(count));
		}
		
	}
}
