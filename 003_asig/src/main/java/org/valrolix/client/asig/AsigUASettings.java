package org.valrolix.client.asig;

/**
 * Store SIP User Agent parameters before to instantiate a UA
 */
public class AsigUASettings {
	/**
	 * Holds plain values with no validation. Until set, strings are null and ports are 0.
	 */
	private String hostAddress;
	private int hostPort;
	private String registrarAddress;
	private int registrarPort;
	private String username;
	private String login;
	private String password;
	private String transportProtocol;
	
    /**
	 * set the host address for the User Agent: the sent and receiver address.
	 * @param host
	 */
	public void setHostAddress(String host) {
		this.hostAddress = host;
	}

	/**
	 * set the host port for the User Agent: the sent and receiver port.
	 * @param port
	 */
	public void setHostPort(int port) {
		this.hostPort = port;
	}
	
	/**
	 * set the address of the SIP Registrar Proxy of the SIP User Agent.
	 * This parameter is mainly used to know where to send the request.
	 * @param registrarAddressLoc
	 */
	public void setRegistrarLocation(String registrarAddressLoc) {
		this.registrarAddress = registrarAddressLoc;
	}

	/**
	 * set the port of the SIP Registrar Proxy of the SIP User Agent.
	 * This parameter is mainly used to know where to send the request.
	 * @param port
	 */
	public void setRegistrarPort(int port) {
		this.registrarPort = port;
	}
	
	/**
	 * set the user part of the user URI.
	 * For instance, if the user URI is "sip:user@host:port", is where "host" is the domain name
	 * (or IP address) and "port" the port number, then set "user" as user part.
	 * @param user
	 */
	public void setUsername(String user) {
		this.username = user;
	}
	/**
	 * set the login (user@domain) of the UA and the user part derived from it. 
	 * This is mainaly used to login
	 * @param logIn
	 */
	public void setLogin(String logIn){
		login = logIn;
		String username = login;
		int index =login.indexOf("@");
		if (index != -1) 
			username=login.substring(0,index);
	    // This overwrites any username set earlier through setUsername, so setLogin must come
	    // after it to take effect.
	    setUsername(username);
	}

	/**
	 * set the password for authentification (setLogin) within the SIP User Agent.
	 * @param passwd
	 */
	public void setPassword(String passwd) {
		this.password = passwd;
	}
	
	/**
	 * set the Transport  protocol (udp or tcp)
	 * @param protocol
	 */
	public void setTransportProtocol(String protocol) {
		this.transportProtocol = protocol;
	}
	
	 /**
     * get the host address for the User Agent: the sent and receiver address.
     * @return host
     */

		public String getHostAddress() {
			return this.hostAddress;
		}
		/**
		 * get the host port for the User Agent: the sent and receiver port.
		 * @return port
		 */
		public int getHostPort() {
			return this.hostPort;
		}
		/**
		 * get the address of the SIP Registrar Proxy of the SIP User Agent.
		 * This parameter is mainly used to know where to send the request.
		 * @return registrarAddress
		 */
		public String getRegistrarLocation() {
			return this.registrarAddress;
		}

		/**
		 * get the port of the SIP Registrar Proxy of the User Agent.
		 * @return registrarPort
		 */
		public int getRegistrarPort() {
			return this.registrarPort;
		}

		/**
		 * get the user part of the SIP URI of the UA. 
		 * This is mainaly used to login
		 * @return the username
		 */
		public String getUsername() {
			return this.username;
		}
		/**
		 * get the login (user@domain) of the UA. 
		 * This is mainaly used to login
		 * @return the login
		 */
		public String getLogin() {
			return this.login;
		}

		/**
		 * get the password for authentification (login) within the SIP User Agent.
		 * @return the password
		 */
		public String getPassword() {
			return this.password;
		}
		/**
		 * get the Transport  protocol (udp or tcp)
		 * @return the transport protocol
		 */
		public String getTransportProtocol() {
			return this.transportProtocol;
		}
}
