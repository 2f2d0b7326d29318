/*
 * Holds string constants for the schema, column and table configuration keys, and the default id
 * table, id column and value column names.
 */
package net.privatra.commons.id;

public class KeyGeneratorContext {

	public static final String SCHEMA = "schema";

	public static final String COLUMN = "column";

	public static final String TABLE = "table";
    
    public static final String DEFAULT_TABLE = "PUB_ID_TABLE";
    
    public static final String DEFAULT_COLUMN = "ID";
    
    public static final String DEFAULT_VAULE_COLUMN = "VALUE";
}
