/*
 * Describes one foreign key of a table: its name, the referenced table's name, the column pairs in
 * references, and the showCol, onUpdate and onInsert strings. addReference appends a pair and sets
 * its back-pointer. When showCol is still null, it copies that pair's foreign column, so the first
 * reference added supplies the default. Table.addForeignKey later fills in the name if missing and
 * the owning table.
 */
package net.privatra.waf.ext.service.dbmap;

import java.util.ArrayList;
import java.util.List;

public class ForeignKey {

	private Reference lnkReference;
	private Table table;
	private String name;
	private String foreignTable;
	private String showCol;
	private String onUpdate;
	private String onInsert;	


	private List references = new ArrayList(3);

	
	public void addReference(Reference reference) {
		references.add(reference);
		reference.setForeignKey(this);
		
		if (this.getShowCol()==null){
			this.setShowCol(reference.getForeign());
		}
		
	}


	public String getForeignTable() {
		return foreignTable;
	}


	public void setForeignTable(String foreignTable) {
		this.foreignTable = foreignTable;
	}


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

	public List getReferences() {
		return references;
	}


	/**
	 * Replaces the list as given, without setting back-pointers or showCol as addReference does.
	 */
	public void setReferences(List references) {
		this.references = references;
	}


	public String getShowCol() {
		return showCol;
	}


	public void setShowCol(String showCol) {
		this.showCol = showCol;
	}


	public String getOnInsert() {
		return onInsert;
	}


	public void setOnInsert(String onInsert) {
		this.onInsert = onInsert;
	}


	public String getOnUpdate() {
		return onUpdate;
	}


	public void setOnUpdate(String onUpdate) {
		this.onUpdate = onUpdate;
	}



}
