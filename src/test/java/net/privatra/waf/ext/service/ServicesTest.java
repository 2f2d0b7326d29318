/*
 * Runs the code-table, dictionary, resources and id-generator services inside the application
 * context that ComponentFactory builds from the classpath. One JdbcTemplate over the same
 * "dataSource" bean lets the tests change tables underneath the services. For code tables and
 * dictionaries, the tests show that a direct SQL change stays hidden behind the cache until the
 * table is destroyed or refreshed. Resources are checked through the configured bean and through a
 * directory-backed instance built by hand. Tests that change PET_CATEGORY restore it before they
 * end, because others count its three rows.
 */
package net.privatra.waf.ext.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import net.privatra.commons.id.IdentifierGenerator;
import net.privatra.commons.id.IncrementGenerator;
import net.privatra.commons.id.TableConfigure;
import org.springframework.jdbc.core.JdbcTemplate;
import net.privatra.waf.ComponentFactory;
import net.privatra.waf.ext.service.code.CodeServiceSupport;
import net.privatra.waf.ext.service.dict.DictServiceSupport;
import net.privatra.waf.ext.service.resources.ResourcesService;
import net.privatra.waf.ext.service.resources.ResourcesServiceSupport;

import org.apache.commons.collections.ExtendedProperties;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;

/**
 * The code-table, dictionary, properties and id services as the application configures them.
 */
public class ServicesTest {

    /**
     * Shared by every test and set once in start. It writes to the same tables the services read,
     * so tests can change data without going through a service.
     */
    private static JdbcTemplate jdbc;

    @BeforeClass
    public static void start() {
        // Destroying first replaces any context left in the JVM by another test class with a fresh
        // one.
        ComponentFactory.destroy();
        ComponentFactory.initApplicationContextInClassPath();
        jdbc = new JdbcTemplate((DataSource) ComponentFactory.getBean("dataSource"));
    }

    @AfterClass
    public static void stop() {
        ComponentFactory.destroy();
    }

    @Test
    public void codeTablesAreReadByPrimaryKeyAndCached() throws Exception {
        CodeServiceSupport codes = (CodeServiceSupport) ComponentFactory.getBean("codeService");
        // The tests rely on PET_CATEGORY holding exactly DOG, CAT and BIRD. The dictionary test
        // deletes its extra rows in a finally block, so this count holds whatever order the tests
        // run in.
        assertEquals(3, codes.getAll("PET_CATEGORY").size());
        assertEquals("狗", codes.getMapByKey("PET_CATEGORY", "DOG").get("NAME"));
        assertEquals("猫", codes.getVByKeyCol("PET_CATEGORY", "CAT", "NAME"));
        assertEquals(3, codes.getVByKeyColAsInt("PET_CATEGORY", "BIRD", "SORT"));
        // A key that is not in the table comes back as the four-letter string "null", not as a
        // null reference.
        assertEquals("null", codes.getVByKeyCol("PET_CATEGORY", "NONE", "NAME"));
        assertEquals("鸟", codes.getKeyVsByCol("PET_CATEGORY", "NAME").get("BIRD"));

        Map fish = new HashMap();
        fish.put("NAME", "鱼");
        // store and remove act on the cached table, and the lookups right after them already see
        // the change.
        codes.store("PET_CATEGORY", "FISH", fish);
        assertEquals("鱼", codes.getVByKeyCol("PET_CATEGORY", "FISH", "NAME"));
        codes.remove("PET_CATEGORY", "FISH");
        assertNull(codes.getMapByKey("PET_CATEGORY", "FISH"));

        // The update bypasses the service, so the next lookup still returns the cached name. Only
        // after destroyCode does the following lookup load the table again, which is why
        // isInitDict turns true only after that read.
        jdbc.update("UPDATE PET_CATEGORY SET NAME = 'dog' WHERE CODE = 'DOG'");
        assertEquals("狗", codes.getVByKeyCol("PET_CATEGORY", "DOG", "NAME"));
        codes.destroyCode("PET_CATEGORY");
        assertFalse(codes.isInitDict("PET_CATEGORY"));
        assertEquals("dog", codes.getVByKeyCol("PET_CATEGORY", "DOG", "NAME"));
        assertTrue(codes.isInitDict("PET_CATEGORY"));
        // The seeded name is put back and initCode loads it eagerly, so later tests read the
        // original value.
        jdbc.update("UPDATE PET_CATEGORY SET NAME = '狗' WHERE CODE = 'DOG'");
        codes.destroyCode("PET_CATEGORY");
        codes.initCode("PET_CATEGORY");
        assertEquals("狗", codes.getVByKeyCol("PET_CATEGORY", "DOG", "NAME"));

        // a table that cannot be read fails the lookup, and no empty table is kept for it
        codes.destroyCode("PET_CATEGORY");
        // The finally block renames the table back even if the lookup unexpectedly succeeds, so
        // the check below and the other tests find PET_CATEGORY again.
        jdbc.update("ALTER TABLE PET_CATEGORY RENAME TO PET_CATEGORY_AWAY");
        try {
            codes.getVByKeyCol("PET_CATEGORY", "DOG", "NAME");
            fail("the table is away");
        } catch (RuntimeException expected) {
        } finally {
            jdbc.update("ALTER TABLE PET_CATEGORY_AWAY RENAME TO PET_CATEGORY");
        }
        assertEquals("狗", codes.getVByKeyCol("PET_CATEGORY", "DOG", "NAME"));
    }

    @Test
    public void dictionariesReadThroughOnAMiss() {
        DictServiceSupport dicts = (DictServiceSupport) ComponentFactory.getBean("dictService");
        assertEquals("猫", dicts.getValueByKey("category", "CAT"));
        assertEquals(3, dicts.getKeyValues("category").size());

        // HORSE is added behind the dictionary's back. Finding it below, and the count rising from
        // 3 to 4, show that a miss goes to the table and adds the key.
        jdbc.update("INSERT INTO PET_CATEGORY VALUES ('HORSE', '马', 4)");
        try {
            assertEquals("马", dicts.getValueByKeyAsString("category", "HORSE"));
            assertEquals(4, dicts.getKeyValues("category").size());
            // NONE is neither cached nor in the table, so the dictionary gives a real null here,
            // unlike the code service's "null" string.
            assertNull(dicts.getValueByKey("category", "NONE"));

            // HORSE is cached by now, so the changed name stays hidden until refreshDict reloads
            // the dictionary.
            jdbc.update("UPDATE PET_CATEGORY SET NAME = 'horse' WHERE CODE = 'HORSE'");
            assertEquals("马", dicts.getValueByKey("category", "HORSE"));
            dicts.refreshDict("category");
            assertEquals("horse", dicts.getValueByKey("category", "HORSE"));

            jdbc.update("INSERT INTO PET_CATEGORY VALUES ('RATE', '1.5', 5)");
            // The value is stored as the text '1.5' and converted on read. BigDecimal.equals also
            // compares scale, so the result must come back as 1.5 with scale 1.
            assertEquals(new java.math.BigDecimal("1.5"), dicts.getValueByKeyAsBigDecimal("category", "RATE"));
        } finally {
            jdbc.update("DELETE FROM PET_CATEGORY WHERE CODE IN ('HORSE', 'RATE')");
            // destroyDict drops the cached HORSE and RATE entries, so the count below is read
            // again from the table and falls back to 3.
            dicts.destroyDict("category");
        }
        assertEquals(3, dicts.getKeyValues("category").size());
    }

    @Test
    public void propertiesComeFromFilesAndDirectoriesInTheirCharset() {
        ResourcesService resources = (ResourcesService) ComponentFactory.getBean("resourcesService");
        assertEquals("宠物商店", resources.getString("app.name"));
        assertEquals(10, resources.getInt("app.pageSize"));
        assertFalse(resources.getBoolean("app.debug"));
        // The two-argument getInt returns its default, 7, for a key that no properties file
        // defines.
        assertEquals(7, resources.getInt("app.missing", 7));
        // The returned ExtendedProperties holds the keys under the "app.mail" prefix, addressed
        // relative to it as host and port.
        ExtendedProperties mail = resources.getExtendedProperties("app.mail");
        assertEquals("localhost", mail.getString("host"));
        assertEquals(25, mail.getInt("port"));

        // Built outside the container, with a bare GenericApplicationContext. Files under the
        // directory are picked by Ant-style include and exclude patterns and read as UTF-8, so the
        // non-Latin title comes back intact.
        ResourcesServiceSupport fromDir = new ResourcesServiceSupport();
        fromDir.setApplicationContext(new GenericApplicationContext());
        fromDir.setDir("src/test/resources/props");
        fromDir.setIncludes("**/*.properties");
        fromDir.setExcludes("**/skip*");
        fromDir.setCharset("UTF-8");
        assertEquals("宠物", fromDir.getString("props.title"));
        assertEquals("yes", fromDir.getString("props.sub"));
        assertNull(fromDir.getString("props.skipped"));
        assertEquals(3, fromDir.getInt("props.count"));
    }

    @Test
    public void tableBackedIdGenerators() throws Exception {
        // The configured generator keeps its counter in PUB_ID_TABLE. After two calls that return
        // first and first+1, the stored ID is first+2, one past the last value handed out.
        IdentifierGenerator hiValue = (IdentifierGenerator) ComponentFactory.getBean("idGenerator");
        int first = ((Integer) hiValue.generate()).intValue();
        assertEquals(first + 1, ((Integer) hiValue.generate()).intValue());
        assertEquals(first + 2, jdbc.queryForInt("SELECT ID FROM PUB_ID_TABLE"));

        // Configured by hand, afterPropertiesSet must run after the setters. With SORT values up
        // to 3 in PET_CATEGORY, the first value is the column's maximum plus one, 4, and the next
        // is 5.
        IncrementGenerator increment = new IncrementGenerator();
        increment.setDataSource((DataSource) ComponentFactory.getBean("dataSource"));
        TableConfigure sorts = new TableConfigure();
        sorts.setTable("PET_CATEGORY");
        sorts.setColumn("SORT");
        increment.setTableConfigure(sorts);
        increment.setClassType("Integer");
        increment.afterPropertiesSet();
        assertEquals(Integer.valueOf(4), increment.generate());
        assertEquals(Integer.valueOf(5), increment.generate());
    }
}
