/*
 * Runs an embedded Jetty server with a single non-blocking connector bound to the given address.
 * The constructor sets the host and port. Failures in start propagate to the caller, while stop
 * logs any failure as a warning and does not throw.
 */
package ch.cydarel.iam.mcast.router.web;

import java.net.InetSocketAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mortbay.jetty.Connector;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.nio.SelectChannelConnector;

/**
 * Very simply inner Servlet container, that enables the webapp 
 */
public class WebappContainer {
    private static final Log log = LogFactory.getLog(WebappContainer.class);
    
    private Server server = new Server();
    private Connector connector = new SelectChannelConnector();
    private final InetSocketAddress bindAddress;

    public WebappContainer(InetSocketAddress bindAddress) {
        this.bindAddress = bindAddress;
        // The host is set only when a name is available; otherwise the connector keeps its default
        // host. getHostName may trigger a reverse name lookup.
        if (bindAddress.getHostName() != null) {
            this.connector.setHost(bindAddress.getHostName());
        }
        this.connector.setPort(bindAddress.getPort());
        this.server.setConnectors(new Connector[] { connector });        
    }

    public void start() throws Exception {
        server.start();
   }
        
    /**
     * Swallows shutdown exceptions, so callers can stop the container without handling errors.
     */
    public void stop() {
        try {
            server.stop();
        } catch (Exception e) {
            log.warn(e);
        }
    }

    @Override
    public String toString() {
        return "WebappContainer(" + bindAddress + ")"; 
    }
}
