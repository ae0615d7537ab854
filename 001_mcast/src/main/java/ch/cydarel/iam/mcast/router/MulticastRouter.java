package ch.cydarel.iam.mcast.router;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import ch.cydarel.iam.mcast.router.qos.QCMReservationService;
import ch.cydarel.iam.mcast.router.qos.QoSInformation;
import ch.cydarel.iam.mcast.router.qos.QoSRequirement;
import ch.cydarel.iam.mcast.router.web.WebappContainer;

/**
 * Starts a multicast router (as root: it opens a TAP interface, with the tuntap library on
 * java.library.path). QoS is reserved at the AQSSN through the QCM (the qcm settings).
 * <pre>
 * MulticastRouter master bindHost:port masterHost:port interfaceAddress [web=host:port] [group=bandwidth[,delay[,jitter]] ...]
 * MulticastRouter tree bindHost:port overlayBindHost:port peerId [bootstrap=host:port[,host:port...]] [web=host:port] [group=...]
 * </pre>
 * In tree mode, without bootstrap nodes the router starts a new ring.
 */
public class MulticastRouter {

	private static InetSocketAddress socketAddress(String hostAndPort) throws Exception {
		int colon = hostAndPort.lastIndexOf(':');
		return new InetSocketAddress(InetAddress.getByName(hostAndPort.substring(0, colon)),
				Integer.parseInt(hostAndPort.substring(colon + 1)));
	}

	/**
	 * The requirements group=bandwidth[,delay[,jitter]], the web address and the bootstrap nodes
	 * among the arguments from the given index on; returns the web address or null.
	 */
	static InetSocketAddress parseOptions(String[] args, int from, QoSInformation qosInfo,
			List<InetSocketAddress> bootstrap) throws Exception {
		InetSocketAddress web = null;
		for (int i = from; i < args.length; i++) {
			String[] keyValue = args[i].split("=", 2);
			if (keyValue[0].equals("web")) {
				web = socketAddress(keyValue[1]);
			} else if (keyValue[0].equals("bootstrap")) {
				for (String node : keyValue[1].split(","))
					bootstrap.add(socketAddress(node));
			} else {
				String[] values = keyValue[1].split(",");
				qosInfo.addRequirement(InetAddress.getByName(keyValue[0]), new QoSRequirement(Long.parseLong(values[0]),
						values.length > 1 ? Integer.parseInt(values[1]) : 0, values.length > 2 ? Integer.parseInt(values[2]) : 0));
			}
		}
		return web;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 4 || !(args[0].equals("master") || args[0].equals("tree"))) {
			System.err.println("usage: MulticastRouter master bindHost:port masterHost:port interfaceAddress"
					+ " [web=host:port] [group=bandwidth[,delay[,jitter]] ...]");
			System.err.println("       MulticastRouter tree bindHost:port overlayBindHost:port peerId"
					+ " [bootstrap=host:port[,host:port...]] [web=host:port] [group=bandwidth[,delay[,jitter]] ...]");
			System.exit(2);
		}
		QoSInformation qosInfo = new QoSInformation();
		List<InetSocketAddress> bootstrap = new ArrayList<InetSocketAddress>();
		InetSocketAddress web = parseOptions(args, 4, qosInfo, bootstrap);
		if (args[0].equals("master")) {
			QoSMulticastPeer peer = new QoSMulticastPeer(socketAddress(args[1]), socketAddress(args[2]),
					(Inet4Address) InetAddress.getByName(args[3]), qosInfo, new QCMReservationService());
			peer.start();
		} else {
			ValroLixMulticastPeer peer = new ValroLixMulticastPeer(socketAddress(args[1]), socketAddress(args[2]),
					bootstrap.isEmpty() ? null : bootstrap.toArray(new InetSocketAddress[0]), args[3], qosInfo,
					new QCMReservationService());
			peer.start();
		}
		System.out.println("router started (" + args[0] + "): " + args[1] + " " + args[2]);
		if (web != null) {
			// nothing else starts the web container
			new WebappContainer(web).start();
			System.out.println("web container on " + web);
		}
	}
}
