package org.valrolix.client.qcm;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Singleton holding client settings. Each value comes from a system property when one is set,
 * otherwise from the "qcm" bundle.
 */
public final class QCMSettings {
    private static QCMSettings instance = null;

    private int sipAgentPort;
    private String eqsipProxyAddress;
    private int eqsipProxyPort;
    private String mediaTypeRepositoryLocation;
    private String startScript;
    private String stopScript;
    private int sessionDuration;
    private String localIpAddress;

    private ResourceBundle qcmBundle;

    /**
     * All values are read once, here. System properties changed after the first getInstance call
     * are not seen.
     */
    private QCMSettings() {
        loadDefaultValues();
    }

    private void loadDefaultValues() {
        // A missing bundle or key throws MissingResourceException.
        qcmBundle = ResourceBundle.getBundle("qcm");

        // If the ports are defined as system properties, get them as system properties,
        // otherwise,
        // read them from the bundle file

        // SipAgent port
        String sipAgentPortString = System
                .getProperty("sipAgent.port");
        if (sipAgentPortString != null) {
            // A non-numeric system property throws NumberFormatException; there is no fallback to
            // the bundle value.
            sipAgentPort = Integer.parseInt(sipAgentPortString);
        } else {
            sipAgentPort = Integer.parseInt(qcmBundle.getString("sipAgent.port"));
        }

        // Eqsip Proxy address
        eqsipProxyAddress = System.getProperty("eqsipProxy.address");
        // Only null falls back to the bundle, so an empty system property still overrides it.
        if (eqsipProxyAddress == null)
            eqsipProxyAddress = qcmBundle.getString("eqsipProxy.address");

        // Eqsip proxy port
        String eqsipProxyPortString = System
                .getProperty("eqsipProxy.port");
        if (eqsipProxyPortString != null) {
            eqsipProxyPort = Integer.parseInt(eqsipProxyPortString);
        } else {
            eqsipProxyPort = Integer.parseInt(qcmBundle.getString("eqsipProxy.port"));
        }

        // session duration :)
        String sessionDurationString = System
                .getProperty("session.duration");
        if (sessionDurationString != null) {
            sessionDuration = Integer.parseInt(sessionDurationString);
        } else {
            sessionDuration = Integer.parseInt(qcmBundle.getString("session.duration"));
        }

        // Location of the media type repository
        mediaTypeRepositoryLocation = System
                .getProperty("mediaTypeRepository.location");
        if (mediaTypeRepositoryLocation == null)
            mediaTypeRepositoryLocation = qcmBundle.getString("mediaTypeRepository.location");

        // Getting the scripts to start and stop the client
        startScript = System.getProperty("clientStartScript");
        if (startScript == null)
            startScript = qcmBundle.getString("clientStartScript");

        stopScript = System.getProperty("clientStopScript");
        if (stopScript == null)
            stopScript = qcmBundle.getString("clientStopScript");
    }

    /**
     * Create a Properties object to initialize the ASIG.
     */
    public Properties getAsigProperties() {
        // Rebuilt on every call, so the interface scan and any dialog repeat each time.
        Properties asigProp = new Properties();
        Vector vector = new Vector();
        int taille = 0;
        NetworkInterface iface = null;

        try {
            Enumeration ifaces = NetworkInterface.getNetworkInterfaces();
            while (ifaces.hasMoreElements()){
                iface = (NetworkInterface) ifaces.nextElement();
                InetAddress ia = null;
                for (Enumeration ips = iface.getInetAddresses(); ips.hasMoreElements();){
                    ia = (InetAddress) ips.nextElement();
                    // Only non-loopback IPv4 addresses are candidates. For example, one loopback,
                    // one IPv4 and one IPv6 address leave a single candidate and no dialog.
                    if (!ia.isLoopbackAddress() && ia instanceof Inet4Address){
                    vector.add(ia.getHostAddress());
                    // taille always equals vector.size().
                    taille++;
                    }
                }
            }
        } catch (SocketException e) {

            // Addresses collected before the failure are still used. If there are none, the check
            // below throws.
            e.printStackTrace();
        }

        // On retrouve les noms des adresses possibles
        String [] localIPArray = new String[taille];
        vector.copyInto(localIPArray);

        // Also stores the choice in the field, visible through getLocalIpAddress.
        localIpAddress = taille > 0 ? localIPArray[0] : null;

        if(localIpAddress == null)
            throw new RuntimeException("Unable to get local host address !");

        // Si il y en a plus d'une on demande à l'utilisateur de laquelle il s'agit
        if (vector.size() > 1)
        {
            // With several candidates the user picks one in a modal dialog, with the first
            // preselected. Cancelling returns null and fails below.
            localIpAddress = (String) JOptionPane.showInputDialog(null,"Choose your local address: ","Local Adress",  JOptionPane.INFORMATION_MESSAGE, null, localIPArray, localIPArray[0]);
            if(localIpAddress == null)
                throw new RuntimeException("Unable to get local host address !");

        }

        // The address of the SIP stack
        asigProp.setProperty("org.valrolix.asig.HOST_ADDRESS", localIpAddress);

        // The port receiving SIP :)
        asigProp.setProperty("org.valrolix.asig.HOST_PORT", String.valueOf(sipAgentPort));

        // The adress of the SIP proxy
        asigProp.setProperty("org.valrolix.asig.SIP_PROXY_ADDRESS", eqsipProxyAddress);

        // The port of the SIP Proxy :));
        asigProp.setProperty("org.valrolix.asig.SIP_PROXY_PORT", String.valueOf(eqsipProxyPort));

        // Unlike the fields, the log settings are looked up on each call, from whatever bundle is
        // current.
        String asigLogPath = System.getProperty("asig.logPath");
        if (asigLogPath == null)
            asigLogPath = qcmBundle.getString("asig.logPath");
        asigProp.setProperty("org.valrolix.asig.SIP_LOG_PATH", asigLogPath);

        String asigStackLogFile = System.getProperty("asig.stackLogFile");
        if (asigStackLogFile == null)
            asigStackLogFile = qcmBundle.getString("asig.stackLogFile");
        asigProp.setProperty("org.valrolix.asig.SIP_LOG_FILE", asigStackLogFile);

        return asigProp;
    }

    /**
     * @return Returns the eqsipProxyAddress.
     */
    public String getEqsipProxyAddress() {
        return eqsipProxyAddress;
    }

    /**
     * @param eqsipProxyAddress
     *                The eqsipProxyAddress to set.
     */
    public void setEqsipProxyAddress(String eqsipProxyAddress) {
        this.eqsipProxyAddress = eqsipProxyAddress;
    }

    /**
     * @return Returns the eqsipProxyPort.
     */
    public int getEqsipProxyPort() {
        return eqsipProxyPort;
    }

    /**
     * @param eqsipProxyPort
     *                The eqsipProxyPort to set.
     */
    public void setEqsipProxyPort(int eqsipProxyPort) {
        this.eqsipProxyPort = eqsipProxyPort;
    }

    /**
     * @return Returns the mediaTypeRepositoryLocation.
     */
    public String getMediaTypeRepositoryLocation() {
        return mediaTypeRepositoryLocation;
    }

    /**
     * @param mediaTypeRepositoryLocation
     *                The mediaTypeRepositoryLocation to set.
     */
    public void setMediaTypeRepositoryLocation(String mediaTypeRepositoryLocation) {
        this.mediaTypeRepositoryLocation = mediaTypeRepositoryLocation;
    }

    /**
     * @return Returns the qcmBundle.
     */
    public ResourceBundle getQcmBundle() {
        return qcmBundle;
    }

    /**
     * @param qcmBundle
     *                The qcmBundle to set.
     */
    public void setQcmBundle(ResourceBundle qcmBundle) {
        // Affects only the log lookups in getAsigProperties; values loaded in the constructor stay
        // unchanged.
        this.qcmBundle = qcmBundle;
    }

    /**
     * @return Returns the sipAgentPort.
     */
    public int getSipAgentPort() {
        return sipAgentPort;
    }

    /**
     * @param sipAgentPort
     *                The sipAgentPort to set.
     */
    public void setSipAgentPort(int sipAgentPort) {
        this.sipAgentPort = sipAgentPort;
    }

    /**
     * Returns an instance of the QCMSettings.
     *
     * @return an instance of the QCMSettings
     */
    public static QCMSettings getInstance() {
        // Created on first call, which is when all settings are loaded.
        if (instance == null)
            instance = new QCMSettings();

        return instance;
    }

    /**
     * @return Returns the command to start the client.
     */
    public String getStartScript() {
        return startScript;
    }

    /**
     * @return Returns the command to stop the client.
     */
    public String getStopScript() {
        return stopScript;
    }

    /**
     * @return duration of a session
     */
    public int getSessionDuration() {
        return sessionDuration;
    }

    /**
     * @return localIpAddress
     */
    public String getLocalIpAddress() {
        return localIpAddress;
    }

    /**
     * @param localIpAddress the localIpAddress to set
     */
    public void setLocalIpAddress(String localIpAddress) {
        // Overwritten by the next getAsigProperties call.
        this.localIpAddress = localIpAddress;
    }
}
