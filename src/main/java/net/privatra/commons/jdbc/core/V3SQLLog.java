/*
 * Collects, per thread, the SQL run while serving one HTTP request and writes it to the debug log
 * when the request ends. start puts a map holding the request URL and sysFunctionId into a
 * ThreadLocal. log and log2 append SQLInfo entries to a "list" in that map, and finish prints a
 * header plus one line per entry, then clears the map and the ThreadLocal. The calls must come in
 * the order start, then log/log2, then finish, on the same thread; without start, log calls record
 * nothing. Nothing happens unless debug is enabled on the "net.privatra.commons.jdbc.sqlinfo"
 * logger.
 */
package net.privatra.commons.jdbc.core;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.privatra.commons.jdbc.datasource.ExtendedConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class V3SQLLog {
	private static Log logger = LogFactory.getLog("net.privatra.commons.jdbc.sqlinfo");

	private static SimpleDateFormat formator = new SimpleDateFormat("yyyyMMdd HH:mm:ss");

	/**
	 * Holds the current request's Map with keys "url", "functionId" and "list"; it is null before
	 * start and after finish.
	 */
	private static ThreadLocal info = new ThreadLocal();

	/**
	 * One recorded statement: params and types are filled for single statements, and batch holds
	 * the row count for batches.
	 */
	private static class SQLInfo {
		private String ds;

		private int level;

		private String sql;

		private List params;

		private List types;

		private long time;
		
		/**
		 * A value of -1 marks a non-batch entry; finish prints size only when batch is 0 or more,
		 * so an empty batch shows size=0.
		 */
		private int batch = -1;
	}

	public static void start(HttpServletRequest request, HttpServletResponse response) {
		if (!logger.isDebugEnabled()) {
			return;
		}
		Map map = new HashMap();
		info.set(map);
		StringBuffer url = request.getRequestURL();
		String query = request.getQueryString();
		if (query != null) {
			url.append("?").append(query);
		}
		String functionId = request.getParameter("sysFunctionId");
		if (functionId == null) {
			functionId = "";
		}
		map.put("url", url.toString());
		map.put("functionId", functionId);
	}

	public static void log(Connection conn, String sql, List params, List types) {
		if (!logger.isDebugEnabled()) {
			return;
		}
		Map map = (Map) info.get();
		if (map == null) {
			return;
		}
		// The list is created lazily on the first statement of the request.
		List list = (List) map.get("list");
		if (list == null) {
			list = new ArrayList();
			map.put("list", list);
		}
		SQLInfo info = new SQLInfo();
		try {
			// If the isolation level cannot be read, level stays 0.
			info.level = conn.getTransactionIsolation();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (conn instanceof ExtendedConnection) {
			// The data source name is known only for an ExtendedConnection; otherwise ds stays
			// null and finish leaves out its bracket.
			info.ds = ((ExtendedConnection) conn).getExtendedProperty("dataSource");
		}
		info.sql = sql;
		info.time = System.currentTimeMillis();
		info.params = params;
		info.types = types;

		list.add(info);
	}
	
	/**
	 * Same as log, but records a batch row count instead of parameters and types.
	 */
	public static void log2(Connection conn, String sql, int size) {
		if (!logger.isDebugEnabled()) {
			return;
		}
		Map map = (Map) info.get();
		if (map == null) {
			return;
		}
		List list = (List) map.get("list");
		if (list == null) {
			list = new ArrayList();
			map.put("list", list);
		}
		SQLInfo info = new SQLInfo();
		try {
			info.level = conn.getTransactionIsolation();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (conn instanceof ExtendedConnection) {
			info.ds = ((ExtendedConnection) conn).getExtendedProperty("dataSource");
		}
		info.sql = sql;
		info.time = System.currentTimeMillis();
		info.batch = size;

		list.add(info);
	}

	public static void finish(HttpServletRequest request, HttpServletResponse response) {
		if (!logger.isDebugEnabled()) {
			return;
		}
		Map map = (Map) info.get();
		if (map != null) {
			logger.debug("***********************************************************************");
			logger.debug("sql info for request [" + map.get("url") + "]");
			logger.debug("functionId=" + map.get("functionId"));
			List list = (List) map.get("list");
			if (list != null && list.size() > 0) {
				// Each line reads time[ds][level]sql={...}:params={...}:types={[...]}:size=n,
				// where types are java.sql.Types codes, e.g. VARCHAR and INTEGER print as 12,4.
				for (int i = 0; i < list.size(); i++) {
					SQLInfo info = (SQLInfo) list.get(i);
					try {
						StringBuffer sb = new StringBuffer();
						sb.append(formator.format(new Date(info.time)));
						if (info.ds != null) {
							sb.append("[").append(info.ds).append("]");
						}
						sb.append("[").append(info.level).append("]");
						sb.append("sql={").append(info.sql).append("}");
						if (info.params != null) {
							sb.append(":params={");
							sb.append(info.params);
							sb.append("}");
						}
						if (info.types != null) {
							sb.append(":types={[");
							for (int k = 0; k < info.types.size(); k++) {
								if (k > 0) {
									sb.append(",");
								}
								SqlParameter p = (SqlParameter) info.types.get(k);
								sb.append(p.getSqlType());
							}
							sb.append("]}");
						}
						if(info.batch>=0){
							sb.append(":size=").append(info.batch);
						}
						logger.debug(sb);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			map.clear();
		}
		// The ThreadLocal is reset even when no map was found, so the thread carries no request
		// state into later work.
		info.set(null);
	}
}
