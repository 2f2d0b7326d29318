/*
 * Covers assorted utilities: StatisticsLc over double arrays, Cluster ranking rows into levels,
 * three id generators, QueryUtil's ORDER BY builder, RequestUtil lookups, the ImageSignGenerator
 * servlet and UserMessageGlobal's flags and text. The cluster test builds rows as Hashtables with
 * OBJECT_ID and OBJECT_ATTRIBUTE, and levels reads back OBJECT_LEVEL for each id.
 */
package net.privatra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.privatra.commons.id.CounterGenerator;
import net.privatra.commons.id.UUIDHexGenerator;
import net.privatra.util.math.Cluster;
import net.privatra.util.math.StatisticsLc;
import net.privatra.util.message.UserMessageGlobal;
import net.privatra.util.objectid.ObjectIdFactory;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

public class UtilTest {

    @Test
    public void statistics() {
        double[] data = {1, 2, 3};
        assertEquals(6.0, StatisticsLc.sum(data), 0);
        assertEquals(2.0, StatisticsLc.avg(data), 0);
        assertEquals(3.0, StatisticsLc.max(data), 0);
        assertEquals(1.0, StatisticsLc.min(data), 0);
        // For {3, 4} the result 5 equals sqrt(3*3 + 4*4).
        assertEquals(5.0, StatisticsLc.mod(new double[] {3, 4}), 0);
        assertEquals(2.5, StatisticsLc.median(new double[] {1, 2, 3, 4}), 0);
        // For {1, 2, 3} the mean is 2 and the squared deviations 1, 0, 1 sum to 2. Dividing by n -
        // 1 = 2 gives 1, whose root is 1; dividing by n would give about 0.816.
        assertEquals(1.0, StatisticsLc.staDif(data), 1e-12);
        // staChg rewrites the array in place: (1 - mean 2) / 1 gives -1 for the first value. A
        // single value gets a deviation of 0 rather than a division by zero.
        StatisticsLc.staChg(data);
        assertEquals(-1.0, data[0], 1e-12);
        assertEquals(0.0, StatisticsLc.staDif(new double[] {5}), 0);
    }

    private static Hashtable sample(String id, int attribute) {
        Hashtable row = new Hashtable();
        row.put("OBJECT_ID", id);
        row.put("OBJECT_ATTRIBUTE", new BigDecimal(attribute));
        return row;
    }

    private static Map levels(Vector result) {
        Map m = new HashMap();
        for (int i = 0; i < result.size(); i++) {
            Hashtable row = (Hashtable) result.get(i);
            m.put(row.get("OBJECT_ID"), row.get("OBJECT_LEVEL"));
        }
        return m;
    }

    @Test
    public void clusterRanksByAttributeAndKeepsTiesTogether() {
        Vector sample = new Vector();
        // Ten values with 60 twice. Each id joins the value and its index, as in "o60_5", so every
        // id is unique.
        int[] values = {5, 90, 40, 80, 10, 60, 60, 20, 30, 70};
        for (int i = 0; i < values.length; i++) {
            sample.add(sample("o" + values[i] + "_" + i, values[i]));
        }
        // With three levels, 90 and 80 get level 1, 70 and both 60s get level 2, and 5 gets level
        // 3. Levels come back as strings.
        Map l = levels(new Cluster().Classify(sample, 3));
        assertEquals("1", l.get("o90_1"));
        assertEquals("1", l.get("o80_3"));
        assertEquals("2", l.get("o70_9"));
        assertEquals("2", l.get("o60_5"));
        assertEquals("2", l.get("o60_6"));      // tied with the one before: same level
        assertEquals("3", l.get("o5_0"));
        // seven levels of a fifth each run out of rows before the last one
        l = levels(new Cluster().Classify(sample, 7));
        // Every one of the ten rows still gets a level, and the smallest value reaches only level
        // 5.
        assertEquals(10, l.size());
        assertEquals("5", l.get("o5_0"));

        // Two rows into three levels: each row still gets a level.
        Vector few = new Vector();
        few.add(sample("a", 1));
        few.add(sample("b", 9));
        l = levels(new Cluster().Classify(few, 3));
        assertEquals("1", l.get("a"));
        assertEquals("2", l.get("b"));
    }

    @Test
    public void idGeneratorsGiveDistinctIds() {
        // One set collects the ids of all three generators, so each id must differ from every
        // other across generators as well as within one.
        Set ids = new HashSet();
        CounterGenerator counter = new CounterGenerator();
        for (int i = 0; i < 1000; i++) {
            assertTrue(ids.add(counter.generate()));
        }
        UUIDHexGenerator uuid = new UUIDHexGenerator();
        // With ":" as separator, each UUID is expected in five groups of 8, 8, 4, 8 and 4
        // lowercase hex digits.
        uuid.setSeparator(":");
        for (int i = 0; i < 1000; i++) {
            String id = (String) uuid.generate();
            assertTrue(id, id.matches("[0-9a-f]{8}:[0-9a-f]{8}:[0-9a-f]{4}:[0-9a-f]{8}:[0-9a-f]{4}"));
            assertTrue(ids.add(id));
        }
        ObjectIdFactory factory = ObjectIdFactory.singleton();
        for (int i = 0; i < 1000; i++) {
            assertTrue(ids.add(factory.createObjectId().toString()));
        }
    }

    @Test
    public void queryUtilBuildsOnlyASafeOrderBy() {
        // getOrderBy reads sortName and sortType from the map. A name list with commas and a table
        // prefix passes; a name with a semicolon and spaces yields "". An unknown sortType keeps
        // only the name with a trailing space, and a missing sortType yields "".
        Map c = new HashMap();
        c.put("sortName", "NAME, t.ID");
        c.put("sortType", "desc");
        assertEquals(" ORDER BY NAME, t.ID desc", QueryUtil.getOrderBy(c));
        c.put("sortName", "NAME; DROP TABLE T");
        assertEquals("", QueryUtil.getOrderBy(c));
        c.put("sortName", "NAME");
        c.put("sortType", "sideways");
        assertEquals(" ORDER BY NAME ", QueryUtil.getOrderBy(c));
        c.remove("sortType");
        assertEquals("", QueryUtil.getOrderBy(c));
    }

    @Test
    public void requestUtilReadsAttributesBeforeParameters() {
        // A request attribute wins over a parameter of the same name. Missing names give "" rather
        // than null, and the parameters info shows each one as name=[values].
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addParameter("p", "param");
        request.setAttribute("p", "attr");
        request.addParameter("q", "only-param");
        assertEquals("attr", RequestUtil.getAttrOrPara2String(request, "p"));
        assertEquals("only-param", RequestUtil.getAttrOrPara2String(request, "q"));
        assertEquals("", RequestUtil.getAttrOrPara2String(request, "none"));
        assertEquals("", RequestUtil.getPara2String(request, "none"));
        assertTrue(RequestUtil.getRequestParametersInfo(request).contains("q=[only-param]"));
        // A null BigDecimal is turned into zero.
        assertEquals(BigDecimal.ZERO.intValue(), RequestUtil.null2String((BigDecimal) null).intValue());
    }

    @Test
    public void signImageIsAJpegWhoseCodeIsKeptInTheSession() throws Exception {
        // The "length" init parameter sets the code's length. The image must start with FF D8, the
        // JPEG start-of-image marker, and the session must hold the three-digit code under
        // SIGN_KEY.
        ImageSignGenerator servlet = new ImageSignGenerator();
        MockServletConfig config = new MockServletConfig();
        config.addInitParameter("length", "3");
        servlet.init(config);
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/sign.jpg");
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.service(request, response);
        byte[] image = response.getContentAsByteArray();
        assertEquals(0xFF, image[0] & 0xFF);
        assertEquals(0xD8, image[1] & 0xFF);
        String code = (String) request.getSession().getAttribute(ImageSignGenerator.SIGN_KEY);
        assertTrue(code, code.matches("[0-9]{3}"));
    }

    @Test
    public void userMessagesReadTheShippedText() {
        // The flag is kept per user id. setHtmldm builds the markup from the shipped message text,
        // which getHtmldm then returns.
        UserMessageGlobal.setUserMessageFlag("u1", "Y");
        assertEquals("Y", UserMessageGlobal.getUserMessageFlag("u1"));
        UserMessageGlobal.setHtmldm();
        assertEquals("<span class=\"dm\">You have new messages.</span>", UserMessageGlobal.getHtmldm());
    }
}
