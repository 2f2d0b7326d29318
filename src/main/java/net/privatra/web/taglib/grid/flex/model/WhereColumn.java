package net.privatra.web.taglib.grid.flex.model;

import java.io.Serializable;

/**
 * One search condition of a grid.
 */
public class WhereColumn implements Serializable {

	/** the key the condition goes under in a query command's map */
	private String property;

	/** the column it compares */
	private String name;

	/** "number" compares the value as a number, anything else as text */
	private String dataType;

	/** =, <>, <, <=, >, >= or like */
	private String operSymbol;

	/** "true" asks for the column to be non-null, whatever the value */
	private String isNotNull;

	/** "true" asks for the column to be null, whatever the value */
	private String isNull;

	/**
	 * Only the first value is used when building conditions and links.
	 */
	private String[] values;

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// QueryTool puts the name into the query only after checking it against NAME and the
		// grid's columns.
		this.name = name;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getOperSymbol() {
		return operSymbol;
	}

	public void setOperSymbol(String operSymbol) {
		this.operSymbol = operSymbol;
	}

	public String getIsNotNull() {
		return isNotNull;
	}

	public void setIsNotNull(String isNotNull) {
		this.isNotNull = isNotNull;
	}

	public String getIsNull() {
		return isNull;
	}

	public void setIsNull(String isNull) {
		this.isNull = isNull;
	}

	public String[] getValues() {
		return values;
	}

	public void setValues(String[] values) {
		this.values = values;
	}

	/**
	 * The i-th value, or null when there is none.
	 */
	public String getValue(int i) {
		// An empty or null array gives null, and an i below 0 throws
		// ArrayIndexOutOfBoundsException.
		return values == null || i >= values.length ? null : values[i];
	}
}
