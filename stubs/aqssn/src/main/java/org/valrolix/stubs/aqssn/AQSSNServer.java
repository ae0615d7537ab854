package org.valrolix.stubs.aqssn;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

/**
 * Stand-in for the AQSSN, the SOAP service the QCM reserves QoS with (RemoteAQSSN, at the
 * aqssn.location setting): an Axis 1.4 SimpleAxisServer deploying service AQSSN (rpc/encoded,
 * urn:ws.client.valrolix.org) at http://address:port/axis/services/AQSSN, with the capacity and
 * the users given at start. See AQSSNService for what it grants.
 * Start: AQSSNServer address port capacity login:password[,login:password...]
 */
public class AQSSNServer {

	private final SimpleAxisServer server = new SimpleAxisServer();

	/**
	 * Starts serving at once.
	 *
	 * @param capacity the peak bit rate all reservations may take together
	 * @param users login to password
	 */
	public AQSSNServer(String address, int port, int capacity, Map<String, String> users) throws Exception {
		AQSSNService.configure(capacity, users);
		server.setMyConfig(new FileProvider(AQSSNServer.class.getResourceAsStream("deploy.wsdd")));
		server.setServerSocket(new ServerSocket(port, 50, InetAddress.getByName(address)));
		server.start(true);
	}

	public void stop() {
		server.stop();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.err.println("usage: AQSSNServer address port capacity login:password[,login:password...]");
			System.exit(2);
		}
		Map<String, String> users = new HashMap<String, String>();
		for (String user : args[3].split(",")) {
			int colon = user.lastIndexOf(':');
			users.put(user.substring(0, colon), user.substring(colon + 1));
		}
		new AQSSNServer(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]), users);
		System.out.println("AQSSN at http://" + args[0] + ":" + args[1] + "/axis/services/AQSSN, capacity "
				+ args[2] + ", users " + users.keySet());
		// the server's threads are daemons
		Thread.currentThread().join();
	}
}
