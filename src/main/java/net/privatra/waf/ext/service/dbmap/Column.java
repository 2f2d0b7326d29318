package net.privatra.waf.ext.service.dbmap;

/**
 * A column of a Table; the table marks it as part of its primary key or of a foreign key.
 */
public class Column {

	private String name;

	/**
	 * Back reference to the owning table, null until set.
	 */
	private Table table;

	/**
	 * Both flags start false until the owning table marks the column; belongFrgKey stays null
	 * unless set.
	 */
	private boolean primaryKey = false;

	private boolean foreignKey = false;

	private ForeignKey belongFrgKey;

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

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public boolean isForeignKey() {
		return foreignKey;
	}

	public void setForeignKey(boolean foreignKey) {
		this.foreignKey = foreignKey;
	}

	public ForeignKey getBelongFrgKey() {
		return belongFrgKey;
	}

	public void setBelongFrgKey(ForeignKey belongFrgKey) {
		this.belongFrgKey = belongFrgKey;
	}
}
