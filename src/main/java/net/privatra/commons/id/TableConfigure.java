/*
 * A plain holder for three settings read through ITableConfigure. The schema stays null until it
 * is set, and the setters accept any value, null included, without checks.
 */
package net.privatra.commons.id;

/**
 * 数据库表的设置: 模式、表名和成员名; 缺省为KeyGeneratorContext中的表PUB_ID_TABLE和成员ID, 没有模式.
 */
public class TableConfigure implements ITableConfigure {

	private String schema;

	private String table = KeyGeneratorContext.DEFAULT_TABLE;

	private String column = KeyGeneratorContext.DEFAULT_COLUMN;

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}
}
