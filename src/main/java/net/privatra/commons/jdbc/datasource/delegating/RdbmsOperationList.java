/*
 * Holds two inner classes, one for an executed statement and one for a connection's lifetime, and
 * neither stores any field. Every accessor returns a constant: null, -1, 0 or false. Both are
 * non-static inner classes, so creating one needs an enclosing RdbmsOperationList instance.
 */
package net.privatra.commons.jdbc.datasource.delegating;

/**
 * 数据库操作队列
 */
public class RdbmsOperationList {
	/**
	 * 单个SQL执行
	 */
	public class OneExecute{
		public String getSql(){
			return null;
		}
		public String getProcedureName(){
			return null;
		}
		public Object [] getParameterValues(){
			return null;
		}
		public int[] getParameterTypes(){
			return null;
		}
		public int getBatchSize(){
			return -1;
		}
	}
	public class OneCollection{
		public long getCreateTime(){
			return 0;
		}
		public long getCloseTime(){
			return 0;
		}
		public long getElapseTime(){
			return 0;
		}
		public boolean isReadOnly(){
			return false;
		}
		public int getIsolevelation(){
			return 0;
		}
		
		
	}
}
