/*
 * Builds a schema model in memory, with no database, and checks how Table, Column, Index,
 * ForeignKey and DataBase refer to each other. Unnamed indexes and foreign keys get names made
 * from the upper-cased table name and a running number. Adding a table to a DataBase registers the
 * table and those names in lookups that span the whole database, and a table whose index name is
 * already taken is not added.
 */
package net.privatra.waf.ext.service.dbmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class SchemaModelTest {

    private static Column column(String name) {
        Column c = new Column();
        c.setName(name);
        return c;
    }

    private static PrimaryKey key(String cols) {
        PrimaryKey pk = new PrimaryKey();
        pk.setCols(cols);
        return pk;
    }

    @Test
    public void tablesCarryTheirColumnsKeysAndIndexesIntoTheDatabase() {
        Table order = new Table();
        order.setName("orders");
        order.setColsList(Arrays.asList(new Object[] {column("ID"), column("LINE"), column("PET"), column("QTY")}));
        // The comma-separated list marks both ID and LINE as key columns.
        order.setPrimaryKey(key("ID,LINE"));
        assertTrue(order.getColumn("LINE").isPrimaryKey());
        assertFalse(order.getColumn("QTY").isPrimaryKey());
        // The key-value query first yields the key columns joined with ':' as one key, then every
        // column in list order.
        assertEquals(" SELECT ID||':'||LINE,ID,LINE,PET,QTY FROM orders", order.getKeyValueSchema());

        // Indexes without a name are numbered from 1 in the order they are added, so the second
        // becomes ORDERS_INDEX_2.
        order.addIndex(new Index());
        order.addIndex(new Index());
        assertEquals("ORDERS_INDEX_2", ((Index) order.getIndexsList().get(1)).getName());
        ForeignKey toPet = new ForeignKey();
        toPet.setForeignTable("PET");
        Reference ref = new Reference();
        ref.setLocal("PET");
        ref.setForeign("CODE");
        toPet.addReference(ref);
        // Adding the foreign key names it ORDERS_FK_1 and links the local column of each reference
        // back to it. Its show column is the referenced column, CODE.
        order.addForeignKey(toPet);
        assertEquals("ORDERS_FK_1", toPet.getName());
        assertSame(toPet, order.getColumn("PET").getBelongFrgKey());
        assertTrue(order.getColumn("PET").isForeignKey());
        assertEquals("CODE", toPet.getShowCol());

        DataBase db = new DataBase();
        // The table is looked up by the name as given, "orders", while its index and foreign key
        // are found under their generated upper-case names.
        db.addTable(order);
        assertSame(order, db.getTablesHash().get("orders"));
        assertSame(db, order.getDataBase());
        assertEquals("orders", db.getIndex("ORDERS_INDEX_1").getTable().getName());
        assertSame(toPet, db.getForeignKey("ORDERS_FK_1"));

        // a table whose index name is taken is refused whole
        Table other = new Table();
        other.setName("other");
        Index clash = new Index();
        clash.setName("ORDERS_INDEX_1");
        other.addIndex(clash);
        db.addTable(other);
        assertNull(db.getTable("other"));
        assertEquals(1, db.getTablesList().size());
    }
}
