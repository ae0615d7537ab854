/*
 * Reads proxy settings from the qcm resource bundle once, when the class loads. On the first call
 * to configureProxyProperties, and only if proxy.state is on (any case), it installs a JVM-wide
 * default Authenticator and sets the http.proxy* system properties. The static fields hold the
 * loaded values. They are filled only when the state is on, so otherwise they stay null or zero.
 * Any exception during setup is printed and swallowed.
 */
package org.valrolix.client.qcm;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * Initializes the system properties for proxy configuration.
 */
public final class ProxyUtils {
    /** Logger */
    private static Logger logger = Logger.getLogger(ProxyUtils.class.getName());

    /**
     * Set before any setup work is done, so a failed first call is never retried by later calls.
     */
    private static boolean initialized = false;

    private static String proxyState;
    private static String proxyHost;
    /**
     * Zero unless proxy.state is on. A non-numeric proxy.port makes Integer.parseInt throw, which
     * fails class initialization.
     */
    private static int proxyPort;
    private static String nonProxyHosts;
    private static String proxyUser;
    private static String proxyPassword;

    // Load the proxy parameters on class initialization
    static {
        // A missing qcm bundle or a missing key throws MissingResourceException here, so the class
        // cannot initialize.
        retrieveProxyParameters();
    }

    /**
     * Utility classes should not be instantiable.
     */
    private ProxyUtils() {
    }

    /**
     * Initializes the proxy properties.
     */
    public static void configureProxyProperties() {
        // if have not been initialized yet
        if (!initialized && "on".equalsIgnoreCase(proxyState)) {
            initialized = true;

            // An empty or absent host skips all setup, yet initialized is already true.
            if (proxyHost != null && proxyHost.length() != 0) {
                try {
                    // The result is used only for logging, but an unresolvable host throws
                    // UnknownHostException, which is caught below, so no Authenticator or property
                    // is set.
                    InetAddress addr = InetAddress.getByName(proxyHost);
                    logger.info("Will ask authenticator for:" + addr + " port=" + proxyPort);
                    final PasswordAuthentication passwordAuthenticator = new PasswordAuthentication(proxyUser, proxyPassword.toCharArray());
                    // The default Authenticator is JVM-wide: it answers only the proxy's own
                    // challenges, so no other server is handed the proxy credentials.
                    Authenticator.setDefault(new Authenticator() {
                            protected PasswordAuthentication getPasswordAuthentication() {
                                if (getRequestorType() == RequestorType.PROXY
                                    && proxyHost.equalsIgnoreCase(getRequestingHost())) {
                                    return passwordAuthenticator;
                                }
                                return null;
                            }
                        });

                    // Because these properties come after the lookup and the Authenticator, they
                    // are set only when both succeeded.
                    System.setProperty("http.proxySet", "true");
                    System.setProperty("http.proxyHost", proxyHost);
                    System.setProperty("http.proxyPort", String.valueOf(proxyPort));
                    System.setProperty("http.proxyUser", passwordAuthenticator.getUserName());
                    System.setProperty("http.proxyPassword", new String(passwordAuthenticator.getPassword()));
                    System.setProperty("http.nonProxyHosts", nonProxyHosts);

                    logger.info("proxyHost =" + proxyHost);
                    logger.info("proxyPort =" + proxyPort);
                    logger.info("proxyUser =" + proxyUser);
                    logger.info("nonProxyHosts =" + nonProxyHosts);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the proxy configuration from the properties.
     */
    private static void retrieveProxyParameters() {
        ResourceBundle bundle = ResourceBundle.getBundle("qcm");

        // Read even when no proxy is wanted, so this key must always be present.
        proxyState = bundle.getString("proxy.state");
        if ("on".equalsIgnoreCase(proxyState)) {
            proxyHost = bundle.getString("proxy.host");
            proxyPort = Integer.parseInt(bundle.getString("proxy.port"));
            nonProxyHosts = bundle.getString("proxy.nonHostProxy");
            proxyUser = bundle.getString("proxy.user");
            proxyPassword = bundle.getString("proxy.password");
        }
    }
}
