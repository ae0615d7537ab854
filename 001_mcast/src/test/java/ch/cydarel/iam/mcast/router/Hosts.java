package ch.cydarel.iam.mcast.router;

import java.io.File;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

/**
 * The hosts of the router tests: processes in the namespaces of src/test/netns/bin/java, and
 * the senders and receivers of group traffic on a router's tap.
 */
public class Hosts {

	static final int DATAGRAMS = 20;

	/** Runs a class of the test classpath in the namespace named by the variable, with env. */
	static Process inNamespace(String namespaceVariable, Map<String, String> env, String... mainAndArgs)
			throws Exception {
		return inNamespace(namespaceVariable, env, null, mainAndArgs);
	}

	/** The same, with the standard output into the file. */
	static Process inNamespace(String namespaceVariable, Map<String, String> env, File out, String... mainAndArgs)
			throws Exception {
		String[] command = new String[7 + mainAndArgs.length];
		command[0] = "ip";
		command[1] = "netns";
		command[2] = "exec";
		command[3] = System.getenv(namespaceVariable);
		command[4] = System.getProperty("java.home") + "/bin/java";
		command[5] = "-Djava.library.path=" + System.getProperty("java.library.path");
		command[6] = "-Djava.class.path=" + System.getProperty("java.class.path");
		System.arraycopy(mainAndArgs, 0, command, 7, mainAndArgs.length);
		ProcessBuilder builder = new ProcessBuilder(command).inheritIO();
		if (out != null)
			builder.redirectOutput(out);
		builder.environment().putAll(env);
		return builder.start();
	}

	/** The tap interface the router opened in this namespace. */
	static NetworkInterface tap() throws Exception {
		for (int i = 0; i < 100; i++) {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (ni.getName().startsWith("tap") && ni.getInetAddresses().hasMoreElements())
					return ni;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no tap interface");
	}

	static InetSocketAddress groupAndPort(String arg) throws Exception {
		String[] parts = arg.split(":");
		return new InetSocketAddress(InetAddress.getByName(parts[0]), Integer.parseInt(parts[1]));
	}

	/**
	 * Sender [join] group:port...: sends DATAGRAMS datagrams "datagram i" to each group through
	 * the tap (TTL 2). With join, it first joins the groups, so its router is in their trees,
	 * and waits for them.
	 */
	public static class Sender {
		public static void main(String[] args) throws Exception {
			boolean join = args[0].equals("join");
			MulticastSocket socket = new MulticastSocket();
			NetworkInterface tap = tap();
			socket.setNetworkInterface(tap);
			socket.setTimeToLive(2);
			for (int a = join ? 1 : 0; a < args.length && join; a++)
				socket.joinGroup(groupAndPort(args[a]), tap);
			if (join)
				Thread.sleep(8000);
			for (int i = 0; i < DATAGRAMS; i++) {
				byte[] data = ("datagram " + i).getBytes();
				for (int a = join ? 1 : 0; a < args.length; a++)
					socket.send(new DatagramPacket(data, data.length, groupAndPort(args[a])));
				Thread.sleep(100);
			}
			socket.close();
		}
	}

	/**
	 * Receiver group:port: prints whether DATAGRAMS datagrams came from the group, in order, and
	 * stays a member until it is stopped.
	 */
	public static class Receiver {
		public static void main(String[] args) throws Exception {
			InetSocketAddress group = groupAndPort(args[0]);
			MulticastSocket socket = new MulticastSocket(group.getPort());
			socket.joinGroup(group, tap());
			System.out.println(receive(socket) ? RECEIVED : "missing");
			Thread.sleep(Long.MAX_VALUE);
		}
	}

	static final String RECEIVED = "all received";

	/** What a Receiver printed into the file, once it printed. */
	static String printed(File out) throws Exception {
		for (int i = 0; i < 300 && out.length() == 0; i++)
			Thread.sleep(100);
		return new String(Files.readAllBytes(out.toPath())).trim();
	}

	/** Whether DATAGRAMS datagrams came, in order, before a 30 s silence. */
	static boolean receive(MulticastSocket socket) throws Exception {
		socket.setSoTimeout(30000);
		for (int i = 0; i < DATAGRAMS; i++) {
			DatagramPacket packet = new DatagramPacket(new byte[100], 100);
			socket.receive(packet);
			if (!("datagram " + i).equals(new String(packet.getData(), 0, packet.getLength())))
				return false;
		}
		return true;
	}
}
