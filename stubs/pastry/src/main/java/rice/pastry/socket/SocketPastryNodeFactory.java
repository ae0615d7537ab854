/*
 * Stand-in for the FreePastry class of this name (no registry serves FreePastry): see
 * stubs/pastry/README.md.
 */
package rice.pastry.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import rice.environment.Environment;
import rice.pastry.Id;
import rice.pastry.NodeHandle;
import rice.pastry.NodeIdFactory;
import rice.pastry.PastryNode;
import rice.pastry.socket.nat.StubNATHandler;

/**
 * Makes nodes listening on the bind address, each on the first free port from the one given.
 */
public class SocketPastryNodeFactory {
	private final NodeIdFactory nodeIdFactory;
	private final InetAddress bindAddress;
	private int nextPort;
	private final Environment environment;

	public SocketPastryNodeFactory(NodeIdFactory nodeIdFactory, int port, Environment environment) throws IOException {
		this(nodeIdFactory, InetAddress.getLocalHost(), port, environment, null);
	}

	public SocketPastryNodeFactory(NodeIdFactory nodeIdFactory, InetAddress bindAddress, int port,
			Environment environment, StubNATHandler natHandler) throws IOException {
		this.nodeIdFactory = nodeIdFactory;
		this.bindAddress = bindAddress;
		this.nextPort = port;
		this.environment = environment;
	}

	/** The handle of the first of the nodes that answers, or null when none does. */
	public NodeHandle getNodeHandle(InetSocketAddress[] bootstraps) {
		for (InetSocketAddress address : bootstraps) {
			try {
				return SocketPastryNode.getHandle(address);
			} catch (IOException e) {
				// try the next one
			}
		}
		return null;
	}

	public PastryNode newNode(NodeHandle bootstrap) throws IOException {
		return newNode(bootstrap, nodeIdFactory.generateNodeId());
	}

	/** A node with that id, joined to the bootstrap node's ring, or to a ring of its own. */
	public PastryNode newNode(NodeHandle bootstrap, Id id) throws IOException {
		SocketPastryNode node = new SocketPastryNode(id, bind(), environment);
		node.join((SocketNodeHandle) bootstrap);
		return node;
	}

	private synchronized ServerSocket bind() throws IOException {
		for (int tries = 0; tries < 100; tries++) {
			try {
				return new ServerSocket(nextPort++, 50, bindAddress);
			} catch (IOException e) {
				// in use: the next one
			}
		}
		throw new IOException("no free port on " + bindAddress + " below " + nextPort);
	}
}
