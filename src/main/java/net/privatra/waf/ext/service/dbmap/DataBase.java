/*
 * Keeps a catalog of tables along with database-wide lookups of every index and foreign key those
 * tables carry, each held both in a name-keyed map and an insertion-ordered list. addTable is the
 * one path in: tableCanAdd first rejects the table if its name, or any of its index or foreign key
 * names, is already registered, and only then is the table linked back to this database and its
 * indexes and keys copied into the shared maps and lists. Both table setters feed each element
 * through addTable, so they add to the current contents instead of replacing them.
 */
package net.privatra.waf.ext.service.dbmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataBase implements DBMapService {

    protected static Log log = LogFactory.getLog(DataBase.class);

	private String name;
	private String chineseDescription;

    private HashMap tablesHash = new HashMap();

    private List tablesList = new ArrayList(100);

    private HashMap indexsHash = new HashMap();

    private List indexsList = new ArrayList(100);

    private HashMap foreignKeysHash = new HashMap();

    private List foreignKeysList = new ArrayList(150);



    /**
     * Checks only against names already registered in this database; the first clash logs a
     * warning and returns false, so one reused index or key name keeps the whole table out.
     */
    private boolean tableCanAdd(Table table) {

    	if (tablesHash.containsKey(table.getName())) {
    		log.warn("\u8868\u540d\u91cd\u590d:DataBase=" + name + ",Table=" + table.getName());

    		return false;
    	}

        List indexs = table.getIndexsList();
        Index index = null;

        for (int i = 0; i < indexs.size(); i++) {
            index = (Index)indexs.get(i);

            if (indexsHash.containsKey(index.getName())) {
            	log.warn("\u7d22\u5f15\u540d\u91cd\u590d:DataBase=" + name + ",Index=" + index.getName());
                return false;
            }
        }

        List fks = table.getForeignKeysList();

        for (int i = 0; i < fks.size(); i++) {
            ForeignKey fk = (ForeignKey)fks.get(i);

            if (foreignKeysHash.containsKey(fk.getName())) {
            	log.warn("\u5916\u952e\u540d\u91cd\u590d:DataBase=" + name+",ForeignKey="+fk.getName());
                return false;
            }
        }
        return true;
    }


    /**
     * A rejected table is logged and skipped, with no exception. The indexes and keys are copied
     * at this moment, so ones attached to the table later never reach the database-wide maps.
     */
    public void addTable(Table table) {
    	if(tableCanAdd(table)) {
	        table.setDataBase(this);
	        tablesHash.put(table.getName(), table);
	        tablesList.add(table);
	
	        List indexs = table.getIndexsList();
	        Index index = null;
	
	        for (int i = 0; i < indexs.size(); i++) {
	            index = (Index)indexs.get(i);
	            indexsHash.put(index.getName(), index);
	            indexsList.add(index);
	        }
	
	        List fks = table.getForeignKeysList();
	
	        for (int i = 0; i < fks.size(); i++) {
	            ForeignKey fk = (ForeignKey)fks.get(i);
	            foreignKeysHash.put(fk.getName(), fk);
	            foreignKeysList.add(fk);
	        }    		
    	}
    	else {
    		log.warn("\u589e\u52a0\u8868:"+table.getName()+"\u5931\u8d25");
    	}

    }


    public Table getTable(String tbname) {
        return (Table)tablesHash.get(tbname);
    }


    public Index getIndex(String indexname) {
        return (Index)indexsHash.get(indexname);
    }

    public ForeignKey getForeignKey(String fkname) {
        return (ForeignKey)foreignKeysHash.get(fkname);
    }

    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;

    }


    /**
     * These getters hand out the live collections, and changes made through them skip the name
     * checks in addTable.
     */
    public HashMap getTablesHash() {
		return tablesHash;
	}


	/**
	 * Tables are added in HashMap value order, which is unspecified, so tablesList order may
	 * differ from how the map was filled; the map passed in is not kept.
	 */
	public void setTablesHash(HashMap tablesHash) {
    	List list = new ArrayList(tablesHash.values());
    
    	for (int i=0;i<list.size();i++) {
    		this.addTable((Table)list.get(i));
    	}
    	
    	
    }


	public List getTablesList() {
		return tablesList;
	}


	/**
	 * Adds in list order, so tablesList keeps the argument's order after any existing tables.
	 */
	public void setTablesList(List tablesList) {
    	
    	for (int i=0;i<tablesList.size();i++) {
    		this.addTable((Table)tablesList.get(i));
    	} 
    	
    	
    }


	public HashMap getForeignKeysHash() {
		return foreignKeysHash;
	}


	public List getForeignKeysList() {
		return foreignKeysList;
	}


	public HashMap getIndexsHash() {
		return indexsHash;
	}


	public List getIndexsList() {
		return indexsList;
	}


	public String getChineseDescription() {
		return chineseDescription;
	}


	public void setChineseDescription(String chineseDescription) {
		this.chineseDescription = chineseDescription;
	}

    
}
