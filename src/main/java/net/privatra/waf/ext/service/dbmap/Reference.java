/*
 * One column pair of a foreign key: local names a column of the owning table, foreign the matching
 * column of the referenced table, and foreignKey is set by ForeignKey.addReference.
 */
package net.privatra.waf.ext.service.dbmap;

public class Reference {
	private String local;
	private String foreign;
	private ForeignKey foreignKey;
	
	public Reference() {
	}


	public String getForeign() {
		return foreign;
	}


	public void setForeign(String foreign) {
		this.foreign = foreign;
	}


	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}


	public ForeignKey getForeignKey() {
		return foreignKey;
	}


	public void setForeignKey(ForeignKey foreignKey) {
		this.foreignKey = foreignKey;
	}


}
