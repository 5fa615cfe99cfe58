/*
 * Collects a server's statistics as named values plus a list of virtual hosts, and renders them as
 * one statistics element. The constructor stores the id first. The setters write into an
 * insertion-ordered map, so attributes come out in the order they were first set, and setting a
 * value again replaces it in place. toElement writes each value through toString and adds one
 * vhost child per added host, duplicates included.
 */
package telnolor.stats.collector;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import telnolor.xml.Element;
import telnolor.xmpp.jid.BareJID;

/**
 * A server's statistics, given as a {@code statistics} element with the values that were set.
 */
public class StatisticsData {

	private final Map<String, Object> values = new LinkedHashMap<>();
	private final List<BareJID> vhosts = new ArrayList<>();

	public StatisticsData(BareJID id) {
		values.put("id", id);
	}

	public void addVHost(BareJID vhost) {
		vhosts.add(vhost);
	}

	public void setUptime(long uptime) {
		values.put("uptime", uptime);
	}

	public void setHeapUsed(long heapUsed) {
		values.put("heap-used", heapUsed);
	}

	public void setHeapMax(long heapMax) {
		values.put("heap-max", heapMax);
	}

	public void setClusterNodesCount(int clusterNodes) {
		values.put("cluster-nodes", clusterNodes);
	}

	public void setUsersOnline(int usersOnline) {
		values.put("users-online", usersOnline);
	}

	public void setUsersActive(int usersActive) {
		values.put("users-active", usersActive);
	}

	public Element toElement() {
		Element elem = new Element("statistics");
		values.forEach((name, value) -> elem.setAttribute(name, value.toString()));
		for (BareJID vhost : vhosts) {
			Element child = new Element("vhost");
			child.addCData(vhost.toString());
			elem.addChild(child);
		}
		return elem;
	}

}
