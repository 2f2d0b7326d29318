/*
 * Runs an HSQLDB procedure through two wrappers. The procedure counts the items whose ID is at
 * least P_MIN into an out parameter and returns their names as a result set. StoredProcedure puts
 * outputs and rows into one map keyed by name, while Procedure hands the result sets to row
 * handlers. The table and procedure are created once for the class. A nameless parameter, a
 * missing input or missing handlers all fail with InvalidDataAccessApiUsageException.
 */
package net.privatra.commons.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import net.privatra.commons.dao.InvalidDataAccessApiUsageException;
import net.privatra.commons.jdbc.core.JdbcTemplate;
import net.privatra.commons.jdbc.core.ResultReader;
import net.privatra.commons.jdbc.core.RowCallbackHandler;
import net.privatra.commons.jdbc.core.SqlOutParameter;
import net.privatra.commons.jdbc.core.SqlParameter;
import net.privatra.commons.jdbc.core.SqlReturnResultSet;
import net.privatra.commons.jdbc.object.Procedure;
import net.privatra.commons.jdbc.object.StoredProcedure;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class ProcedureTest {

    private static DataSource ds;

    @BeforeClass
    public static void procedures() {
        ds = new DriverManagerDataSource("jdbc:hsqldb:mem:procedures", "SA", "");
        JdbcTemplate jdbc = new JdbcTemplate(ds);
        jdbc.update("CREATE TABLE ITEM (ID INT PRIMARY KEY, NAME VARCHAR(20))");
        jdbc.update("INSERT INTO ITEM VALUES (1, 'one')");
        jdbc.update("INSERT INTO ITEM VALUES (2, 'two')");
        jdbc.update("INSERT INTO ITEM VALUES (3, 'three')");
        // Items 1 to 3, and the cursor orders names by ID, so with P_MIN 1 index 2 is three.
        jdbc.update("CREATE PROCEDURE LIST_ITEMS(IN P_MIN INT, OUT P_COUNT INT) READS SQL DATA DYNAMIC RESULT SETS 1 "
            + "BEGIN ATOMIC DECLARE RS CURSOR WITH RETURN FOR SELECT NAME FROM ITEM WHERE ID >= P_MIN ORDER BY ID; "
            + "SELECT COUNT(*) INTO P_COUNT FROM ITEM WHERE ID >= P_MIN; OPEN RS; END");
    }

    static class ListItems extends StoredProcedure {
        ListItems() {
            super(ds, "LIST_ITEMS");
            // The key under which the rows appear in the result map; it adds no placeholder to the
            // call.
            declareParameter(new SqlReturnResultSet("names", null));
            declareParameter(new SqlParameter("P_MIN", Types.INTEGER));
            declareParameter(new SqlOutParameter("P_COUNT", Types.INTEGER));
            // Compiling fixes the declared parameters into the call string the first test checks.
            compile();
        }
        /**
         * A new reader for each call, mapping every row to its first column, the name.
         */
        ResultReader reader() {
            return new ResultReaderImpl() {
                protected Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                    return rs.getString(1);
                }
            };
        }
    }

    private static Map min(int value) {
        Map in = new HashMap();
        in.put("P_MIN", Integer.valueOf(value));
        return in;
    }

    @Test
    public void storedProcedureGivesOutParametersAndReturnedRows() {
        ListItems proc = new ListItems();
        // One placeholder each for P_MIN and P_COUNT; the result-set declaration adds none.
        assertEquals("{call LIST_ITEMS(?, ?)}", proc.getCallString());
        // P_MIN 2 selects IDs 2 and 3, so the count is 2; no reader is given here, and only the
        // count is checked.
        Map out = proc.execute(min(2));
        assertEquals(Integer.valueOf(2), out.get("P_COUNT"));

        // With a reader, the rows come back as a list under names: one, two, three for P_MIN 1.
        out = proc.execute(min(1), new ResultReader[] {proc.reader()});
        assertEquals(Integer.valueOf(3), out.get("P_COUNT"));
        List names = (List) out.get("names");
        assertEquals(3, names.size());
        assertEquals("three", names.get(2));
    }

    @Test(expected = InvalidDataAccessApiUsageException.class)
    public void storedProcedureParametersNeedNames() {
        new ListItems().declareParameter(new SqlParameter(Types.INTEGER));
    }

    @Test(expected = InvalidDataAccessApiUsageException.class)
    public void aMissingInputParameterFails() {
        // An input map without P_MIN fails.
        new ListItems().execute(new HashMap());
    }

    static class ListItemsProcedure extends Procedure {
        ListItemsProcedure() {
            super(ds, "LIST_ITEMS");
            declareParameter(new SqlParameter("P_MIN", Types.INTEGER));
            declareParameter(new SqlOutParameter("P_COUNT", Types.INTEGER));
            // Tells the procedure to expect one result set, which then needs a handler.
            setNumberOfResultSet(1);
            compile();
        }
    }

    @Test
    public void procedureHandsItsResultSetsToTheHandlers() {
        final List names = new ArrayList();
        ListItemsProcedure proc = new ListItemsProcedure();
        Map out = proc.execute(min(3), new RowCallbackHandler[] {new RowCallbackHandler() {
            public void processRow(ResultSet rs) throws SQLException {
                names.add(rs.getString("NAME"));
            }
        }});
        // P_MIN 3 leaves only ID 3: a count of 1 and one row passed to the handler.
        assertEquals(Integer.valueOf(1), out.get("P_COUNT"));
        assertEquals(1, names.size());
        assertEquals("three", names.get(0));
        try {
            // Without handlers the declared result set has nowhere to go.
            proc.execute(min(1));
            fail("one result set needs one handler");
        } catch (InvalidDataAccessApiUsageException expected) {
        }
    }
}
