/*
 * Writes one performance-log line for each group a membership change event adds; removed groups
 * are not logged.
 */
package ch.cydarel.iam.mcast.router;

import java.net.InetAddress;

public class IGMPEventLogger implements MulticastMembershipChangeEventListener {
	
	public void onMembershipStateChanged(MulticastMembershipChangeEnvent evt) {
		for(InetAddress group : evt.getAddedGroups())
			RouterUtil.performanceLog("IGMP", "JOIN: " + group.getHostAddress());
	}
}
