package net.privatra.waf.ext.service.dbmap;

/**
 * A named index of a Table; an index added without a name gets one from its table.
 */
public class Index {

	/**
	 * Null until given; the table supplies a name for an index added without one.
	 */
	private String name;

	private Table table;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}
}
