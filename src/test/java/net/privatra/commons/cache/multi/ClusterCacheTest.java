/*
 * Starts three JGroups-backed cache managers once for the whole class. The test checks that a put
 * over an existing key, a remove, a clear and a cache removal on one manager reach the other
 * manager of the same domain. It also checks that they leave the third domain's cache alone. Each
 * check polls against a deadline, because changes arrive over the channel rather than within the
 * call. All communicators are shut down after the tests.
 */
package net.privatra.commons.cache.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import net.privatra.commons.cache.Cache;
import net.privatra.commons.cache.CacheImpl;
import net.privatra.commons.cache.monitor.CacheMonitorSupport;

import org.jgroups.Address;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Three cache managers in one JVM on a loopback stack: two in one domain, one in another.
 */
public class ClusterCacheTest {

    /** A loopback stack of its own, apart from the application's port. */
    static final String STACK = "UDP(bind_addr=127.0.0.1;mcast_addr=228.8.8.9;mcast_port=45599;ip_ttl=0)"
        + ":PING(timeout=1000;num_initial_members=3):MERGE2(min_interval=5000;max_interval=10000)"
        + ":FD_SOCK:VERIFY_SUSPECT(timeout=1500):pbcast.NAKACK(retransmit_timeout=300,600,1200)"
        + ":UNICAST(timeout=5000):pbcast.STABLE(desired_avg_gossip=20000):FRAG2(frag_size=60000)"
        + ":pbcast.GMS(join_timeout=3000;print_local_addr=false)";

    /** Counts the members it has seen join after it started. */
    static class Node extends JGroupsCommunicator {
        /**
         * Both methods lock the set, since joins are reported from the channel while the test
         * thread polls seen().
         */
        final Set members = new HashSet();
        public void memberJoined(Address who) {
            synchronized (members) {
                members.add(who);
            }
        }
        int seen() {
            synchronized (members) {
                return members.size();
            }
        }
    }

    private static Node[] nodes = new Node[3];
    private static CacheManagerMultiSupport a, b, other;

    /**
     * The communicator gets its stack and runs afterPropertiesSet before it is handed to the
     * manager, and each manager gets its own monitor.
     */
    private static CacheManagerMultiSupport manager(int i, String domain) throws Exception {
        nodes[i] = new Node();
        nodes[i].setChannelProperties(STACK);
        nodes[i].afterPropertiesSet();
        CacheManagerMultiSupport m = new CacheManagerMultiSupport();
        m.setDomain(domain);
        m.setCommunicator(nodes[i]);
        m.setCacheMonitor(new CacheMonitorSupport());
        m.afterPropertiesSet();
        return m;
    }

    @BeforeClass
    public static void cluster() throws Exception {
        a = manager(0, "shop");
        b = manager(1, "shop");
        other = manager(2, "elsewhere");
        long until = System.currentTimeMillis() + 20000;
        // Node 0 joined first and sees both others whatever their domain, and node 1 sees only
        // node 2, which joined after it. The loop gives up after 20 seconds and leaves the assert
        // to report it.
        while ((nodes[0].seen() < 2 || nodes[1].seen() < 1) && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        assertEquals("the first member saw the two others join", 2, nodes[0].seen());
    }

    @AfterClass
    public static void stop() {
        for (int i = 0; i < nodes.length; i++) {
            nodes[i].shutDown();
        }
    }

    /**
     * Returns quietly at the deadline; the caller's assert is what fails if the expected state
     * never arrived.
     */
    private static void await(Cache cache, Object key, boolean present) throws InterruptedException {
        long until = System.currentTimeMillis() + 10000;
        while (cache.containsKey(key) != present && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
    }

    @Test
    public void changesReachTheOtherMembersOfTheDomainOnly() throws Exception {
        Cache ca = a.addCache("g", new CacheImpl("c"));
        Cache cb = b.addCache("g", new CacheImpl("c"));
        Cache co = other.addCache("g", new CacheImpl("c"));
        ca.put("k", "a1");
        // Each member first holds its own value for k, so the later put on a has entries elsewhere
        // to drop.
        cb.put("k", "b1");
        co.put("k", "o1");

        ca.put("k", "a2");                     // over an existing key: the others drop theirs
        await(cb, "k", false);
        assertFalse(cb.containsKey("k"));
        assertEquals("a2", ca.get("k"));

        cb.put("x", "1");
        // a never held x, yet its remove still clears b's copy.
        ca.remove("x");
        await(cb, "x", false);
        assertFalse(cb.containsKey("x"));

        cb.put("y", "1");
        ca.clear();
        await(cb, "y", false);
        assertFalse(cb.containsKey("y"));

        // Removing the cache from a removes it from b too, polled the same way as the entries.
        a.removeCache("g", "c");
        long until = System.currentTimeMillis() + 10000;
        while (b.containsCache("g", "c") && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        assertFalse(b.containsCache("g", "c"));
        // the monitor forgot the deleted cache too, so it can be added again
        assertNotNull(b.addCache("g", new CacheImpl("c")));

        // The other domain shares the channel stack but keeps its cache and its value for k.
        assertTrue("another domain is left alone", other.containsCache("g", "c"));
        assertEquals("o1", co.get("k"));
    }
}
