/*
 * Models one table: its columns, indexes and foreign keys, each kept in a name-keyed map plus an
 * ordered list, and its primary key. addColumn, addIndex and addForeignKey drop a duplicate name
 * with a warning and otherwise set the element's back-reference to this table; an index or key
 * with no name gets a generated one first. Columns have to be added before the primary key or any
 * foreign key naming them, since setPrimaryKey and addForeignKey look each column up and flag it.
 * getKeyValueSchema builds and caches a SELECT from the primary key and columns.
 */
package net.privatra.waf.ext.service.dbmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Table {
    Log log = LogFactory.getLog(Table.class);
	private String name;
	private String chineseDescription;
    private boolean earlyInit=true;

    private String keyValueSchema;

    private boolean init = false;

    private DataBase dataBase;

    private PrimaryKey primaryKey;
    
    private List foreignKeysList = new ArrayList();

    private List indexsList = new ArrayList();

    private List colsList = new ArrayList();

    private HashMap colsHash = new HashMap();

    private HashMap indexsHash = new HashMap();

    private HashMap foreignKeysHash = new HashMap();
	
	public Table() {
		
	}
	
	/**
	 * Starts at list size plus one and counts up past taken names; for table "orders" with two
	 * keys where ORDERS_FK_3 exists, it returns ORDERS_FK_4. The name field must be set.
	 */
	private String getNewFKName() {
    	String str = name.toUpperCase()+"_FK_";
    	int num = foreignKeysList.size()+1;
    	
    	while(true) {
    		if (foreignKeysHash.containsKey(str+num))  {
        		num++;
        	}
        	else {
        		break;
        	}
    	}
    	
    	return str+num;
	}
	
	
	/**
	 * Same scheme with _INDEX_; table "emp" with no indexes gets EMP_INDEX_1.
	 */
	private String getNewIndexName() {
    	String str = name.toUpperCase()+"_INDEX_";
    	int num = indexsList.size()+1;
    	
    	while(true) {
    		if (indexsHash.containsKey(str+num))  {
        		num++;
        	}
        	else {
        		break;
        	}
    	}
    	
    	return str+num;
	}
	
	public void addColumn(Column col) {
	    if (!colsHash.containsKey(col.getName())) {
	        col.setTable(this);
	        colsHash.put(col.getName(), col);
	        colsList.add(col);
	    }
	    else {
	        log.warn("\u5217\u540d\u91cd\u590d\u5b9a\u4e49:Table="+name+",Column=" + col.getName());
	    }
	
	}
	
	
	public Column getColumn(String colname) {
	    return (Column)colsHash.get(colname);
	}
	
	
	public Index getIndex(String indexname) {
	    return (Index)indexsHash.get(indexname);
	}
	
	
	/**
	 * A name is generated before the duplicate check, so a generated one never clashes; an
	 * explicit name already present is logged and the index is not stored.
	 */
	public void addIndex(Index index) {
		
		if (index.getName()==null) {
			index.setName(getNewIndexName());
		}
		
	    if (!indexsHash.containsKey(index.getName())) {
	        index.setTable(this);
	        indexsHash.put(index.getName(), index);
	        indexsList.add(index);
	    }
	    else {
	        log.warn("\u7d22\u5f15\u540d\u91cd\u590d\u5b9a\u4e49:Index="+name+",Index="+index.getName());
	    }
	
	}
	
	
	/**
	 * Each reference's local column must already be added, because getColumn's result is used
	 * directly. A column shared by two keys ends up pointing at the one added last.
	 */
	public void addForeignKey(ForeignKey fk) {
		if(fk.getName()==null) {
			fk.setName(getNewFKName());
		}
		
	    if (!foreignKeysHash.containsKey(fk.getName())) {
	        fk.setTable(this);
	        foreignKeysHash.put(fk.getName(), fk);
	        foreignKeysList.add(fk);
	        
	        List list = fk.getReferences();
	        
	        // mark each local column of the key as a foreign key column
	        for (int i=0;i<list.size();i++) {
	        	this.getColumn(((Reference)list.get(i)).getLocal()).setForeignKey(true);
	        	this.getColumn(((Reference)list.get(i)).getLocal()).setBelongFrgKey(fk);
	        }
	    }
	    else {
	        log.warn("\u5916\u952e\u540d\u91cd\u590d\u5b9a\u4e49:Table="+name+",ForeignKey="+fk.getName());
	    }
	
	}
	
	public ForeignKey getForeignKey(String fkname) {
	    return (ForeignKey)foreignKeysHash.get(fkname);
	}



	public String getChineseDescription() {
		return chineseDescription;
	}


	public void setChineseDescription(String chineseDescription) {
		this.chineseDescription = chineseDescription;
	}


	public HashMap getColsHash() {
		return colsHash;
	}


	/**
	 * Replaces only the map; colsList keeps its current contents.
	 */
	public void setColsHash(HashMap colsHash) {
		this.colsHash = colsHash;
	}


	public List getColsList() {
		return colsList;
	}


	/**
	 * Fills the existing map without clearing it, so getColumn finds the columns by name.
	 */
	public void setColsList(List colsList) {
		this.colsList = colsList;
		for (int i=0;i<colsList.size();i++) {
			Column col = (Column)colsList.get(i);
			colsHash.put(col.getName(), col);
		}
	}


	public DataBase getDataBase() {
		return dataBase;
	}


	public void setDataBase(DataBase dataBase) {
		this.dataBase = dataBase;
	}


	public HashMap getIndexsHash() {
		return indexsHash;
	}


	/**
	 * Rebuilds the list from the map's values, so its order follows HashMap iteration.
	 */
	public void setIndexsHash(HashMap indexsHash) {
		this.indexsHash = indexsHash;
		this.indexsList = new ArrayList(indexsHash.values());
	    
	}


	public List getIndexsList() {
		return indexsList;
	}


	/**
	 * Puts into the current map without clearing it, and unlike addIndex sets no table and
	 * generates no names.
	 */
	public void setIndexsList(List indexsList) {
		this.indexsList = indexsList;
		
		for (int i=0;i<indexsList.size();i++) {
			Index index = (Index)indexsList.get(i);
			indexsHash.put(index.getName(), index);
		}
		
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public PrimaryKey getPrimaryKey() {
		return primaryKey;
	}


	/**
	 * Splits cols on COL_DELM, so "ID,CODE" flags columns ID and CODE. Each name must match an
	 * added column exactly, since HashMap lookup does not trim spaces.
	 */
	public void setPrimaryKey(PrimaryKey primaryKey) {
		this.primaryKey = primaryKey;
		StringTokenizer st = new StringTokenizer(primaryKey.getCols(),PrimaryKey.COL_DELM);

	    while(st.hasMoreTokens()) {
	        this.getColumn(st.nextToken()).setPrimaryKey(true);  
	    }		
	}

		
	public HashMap getForeignKeysHash() {
		return foreignKeysHash;
	}


	public List getForeignKeysList() {
		return foreignKeysList;
	}


	/**
	 * Rebuilds the list from the map's values, so list order follows HashMap iteration.
	 */
	public void setForeignKeysHash(HashMap foreignKeysHash) {
		this.foreignKeysHash = foreignKeysHash;
		this.foreignKeysList = new ArrayList(foreignKeysHash.values());
	}


	/**
	 * Fills the current map without clearing it, and does not flag the local columns as
	 * addForeignKey does.
	 */
	public void setForeignKeysList(List foreignKeysList) {
		this.foreignKeysList = foreignKeysList;
		
		for (int i=0;i<foreignKeysList.size();i++) {
			ForeignKey fk = (ForeignKey)foreignKeysList.get(i);
			foreignKeysHash.put(fk.getName(), fk);
		}
		
	}


	public boolean isInit() {
		return init;
	}


	public void setInit(boolean init) {
		this.init = init;
	}


	/**
	 * Built only while the cached value is null, so later column changes are not reflected. For
	 * key "ID,CODE", columns ID and NAME and table T, it yields " SELECT ID||':'||CODE,ID,NAME
	 * FROM T".
	 */
	public String getKeyValueSchema() {
		
		if(keyValueSchema==null) {
       		StringBuffer strBuf = new StringBuffer();
        	StringTokenizer st = new StringTokenizer(this.primaryKey.getCols(),PrimaryKey.COL_DELM);
        
        	strBuf.append(" SELECT ");
        
        	Column col = null;
        	String key = null;
        	boolean first = true;
 
        	// primary key columns are concatenated into one ':'-separated key value
        	while(st.hasMoreTokens()) {
	        	key = st.nextToken();
	        	
	        	if(first) {
	        		first=false;
	        	}
	        	else {
	        		strBuf.append("||");
	        		strBuf.append("'").append(":").append("'");
	        		strBuf.append("||");	        		
	        		
	        	}
	        	
	        	strBuf.append(key);
        	}
        
        	// Every column follows, key columns included, so they appear both inside the joined
        	// value and on their own.
        	for (int i=0;i<this.colsList.size();i++) {
	        	col = (Column)this.colsList.get(i);
	        
	        	strBuf.append(",");
	        	strBuf.append(col.getName());
       		}
		
			strBuf.append(" FROM ").append(this.name);
		
			keyValueSchema = strBuf.toString();			
		}
		
		return keyValueSchema;
	}


	/**
	 * Upper-cases the statement before storing it, and getKeyValueSchema then returns it
	 * unchanged.
	 */
	public void setKeyValueSchema(String keyValueSchema) {
		this.keyValueSchema = keyValueSchema.toUpperCase();
	}


	public boolean isEarlyInit() {
		return earlyInit;
	}


	public void setEarlyInit(boolean earlyInit) {
		this.earlyInit = earlyInit;
	}

}
