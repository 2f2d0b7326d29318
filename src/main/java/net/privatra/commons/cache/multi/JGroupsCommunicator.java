/*
 * Relays cache notifications to and from other hosts over a JGroups NotificationBus. When Spring
 * calls afterPropertiesSet, checkcfg builds a channel protocol string if none was set. Then start
 * calls connect, which gets the shared bus named "CacheBus" from JGroupsBusManager and passes this
 * object as its consumer. Outgoing notifications go out through send. Incoming objects arrive in
 * handleNotification, and only CacheNotification instances are handed to receive. send and
 * shutDown use the bus field, so connect must have run first.
 */
package net.privatra.commons.cache.multi;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jgroups.Address;
import org.jgroups.blocks.NotificationBus;
import org.springframework.beans.factory.InitializingBean;

/**
 * 使用JGroups把消息传递到远程的缓存系统上去
 * 
 */
public class JGroupsCommunicator extends Communicator implements
		NotificationBus.Consumer, InitializingBean {
	protected Log logger = LogFactory.getLog(this.getClass());

	/**
	 * JGroup命令前缀
	 */
	public static final String DEFAULT_CHANNEL_PROPERTIES_PRE = "UDP(";

	/**
	 * 默认的对外广播的IP地址
	 */
	public static final String DEFAULT_MULTICAST_IP = "231.12.21.132";

	/**
	 * 默认对外广播的端口
	 */
	public static final String DEFAULT_MULTICAST_PORT = "45566";

	/**
	 * JavaGroups的一些配置参数
	 */
	public static final String DEFAULT_CHANNEL_PROPERTIES_POST = ";ip_ttl=32;mcast_send_buf_size=150000;mcast_recv_buf_size=80000):PING(timeout=2000;num_initial_members=3):MERGE2(min_interval=5000;max_interval=10000):FD_SOCK:VERIFY_SUSPECT(timeout=1500):pbcast.NAKACK(gc_lag=50;retransmit_timeout=300,600,1200,2400,4800):UNICAST(timeout=5000):pbcast.STABLE(desired_avg_gossip=20000):FRAG(frag_size=8096;down_thread=false;up_thread=false):pbcast.GMS(join_timeout=5000;join_retry_timeout=2000;shun=false;print_local_addr=true)";

	/**
	 * 缓存状态同步总线
	 */
	private NotificationBus bus = null;

	private String multicastIP = null;

	private String multicastPort = null;

	/**
	 * A full protocol string set here wins, and multicastIP and multicastPort are then ignored.
	 */
	private String channelProperties = null;

	public static final String BUS_NAME = "CacheBus";

	/**
	 * bus stays null until connect has run.
	 */
	public final void send(final CacheNotification object) {
		this.bus.sendNotification(object);
	}

	public Serializable getCache() {
		return null;
	}

	/**
	 * Objects of any other type are dropped without logging.
	 */
	public void handleNotification(final Serializable obj) {
		if (obj instanceof CacheNotification) {
			CacheNotification msg = (CacheNotification) obj;
			this.receive(msg);
		}
	}

	public void memberJoined(final Address who) {
		if (logger.isInfoEnabled()) {
			logger.info("有一个主机加入: " + who);
		}
	}

	public void memberLeft(final Address who) {
		if (logger.isInfoEnabled()) {
			logger.info("有一个主机离开: " + who);
		}
	}

	public String getChannelProperties() {
		return this.channelProperties;
	}

	public String getMulticastIP() {
		return multicastIP;
	}

	public String getMulticastPort() {
		return multicastPort;
	}

	public void setMulticastPort(final String multicastPort) {
		this.multicastPort = multicastPort;
	}

	public void setChannelProperties(String channelProperties) {
		this.channelProperties = channelProperties;
	}

	public void setMulticastIP(String multicastIP) {
		this.multicastIP = multicastIP;
	}

	public void connect() {
		this.bus = JGroupsBusManager.getInstance().getBus(BUS_NAME,
				getChannelProperties(), this);
	}

	public void shutDown() {
		this.bus.stop();
	}

	private void checkcfg() {
		if (getChannelProperties() == null) {
			if (getMulticastIP() == null) {
				multicastIP = DEFAULT_MULTICAST_IP;
			}
			if (getMulticastPort() == null) {
				multicastPort = DEFAULT_MULTICAST_PORT;
			}
			channelProperties = DEFAULT_CHANNEL_PROPERTIES_PRE + "mcast_addr="
					+ multicastIP + ";" + "mcast_port=" + multicastPort
					+ DEFAULT_CHANNEL_PROPERTIES_POST;
		}
	}

	/**
	 * checkcfg must run before start so that connect never passes null channel properties to the
	 * bus manager.
	 */
	public void afterPropertiesSet() throws Exception {
		checkcfg();
		this.start();
	}

	protected void finalize() throws Throwable {
		this.shutDown();
	}

	public void start() {
		this.connect();
	}
}
