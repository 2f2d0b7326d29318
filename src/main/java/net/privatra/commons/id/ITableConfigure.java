package net.privatra.commons.id;

/**
 * 数据库表的的设置.<br>
 * 
 */
public interface ITableConfigure {

	/**
	 * 获得数据库模式名字.
	 * 
	 * @return 数据库模式名字
	 */
	public abstract String getSchema();

	/**
	 * 设置数据库模式名字.
	 * 
	 * @param schema
	 *            数据库模式名字
	 */
	public abstract void setSchema(String schema);

	/**
	 * 获得表的名字.
	 * 
	 * @return 表的名字
	 */
	public abstract String getTable();

	/**
	 * 设置表的名字.
	 * 
	 * @param table
	 *            表的名字
	 */
	public abstract void setTable(String table);

	/**
	 * 获得成员配置信息.
	 * 
	 * @return 成员配置信息.
	 */
	public abstract String getColumn();

	/**
	 * 设置成员配置信息.
	 * 
	 * @param column
	 *            成员配置信息
	 */
	public abstract void setColumn(String column);
}
