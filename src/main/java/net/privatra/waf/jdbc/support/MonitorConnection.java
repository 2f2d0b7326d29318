package net.privatra.waf.jdbc.support;

import java.sql.Connection;
import java.sql.SQLException;

import net.privatra.commons.jdbc.datasource.ExtendedConnection;

/**
 * A connection that stays listed in ConnetionMap, with the time it was opened, until it is closed.
 * DataSourceUtils hands these out when jdbc.connection.ifMonitor is on.
 */
public class MonitorConnection extends ExtendedConnection {

	private static int counter = 0;

	private final int count;

	private final long startTime = System.currentTimeMillis();

	public MonitorConnection(Connection conn) {
		super(conn);
		// The class lock makes the increment atomic across threads, so each connection gets its
		// own key in ConnetionMap.
		synchronized (MonitorConnection.class) {
			count = ++counter;
		}
		ConnetionMap.addOpened(count, this);
	}

	public long getStartTime() {
		return startTime;
	}

	/**
	 * The key of this connection in ConnetionMap.
	 */
	public int getCount() {
		return count;
	}

	public void close() throws SQLException {
		try {
			super.close();
		} finally {
			// In finally, so the entry is dropped even when closing fails.
			ConnetionMap.removeOpened(count);
		}
	}
}
