/*
 * Holds incoming and outgoing mail server settings and turns them into and back from a
 * one-tag-per-line text via encode and decode. decode reads the same tag names that encode writes,
 * so changing a name on one side breaks the round trip. The incoming server type defaults to IMAP
 * unless it is set through the int constructor, the setter or decode. chkConfiguration gives the
 * first missing requirement as an Error, or null when the minimum is present.
 */
package com.lanvinix.session;

import com.lanvinix.util.XMLparser;

public class MailConfiguration {
	
    /**
     * Codes for incomingServerType, written as plain integers by encode.
     */
    public final static int POP = 1;
    public final static int IMAP = 2;
    public final static int OUTLOOK365 = 3; 
    
    private String incomingServer = ""; 
    private String outgoingServer = ""; 
    
    private int incomingServerPort = 0;
    private int outgoingServerPort = 0;

    private boolean authenticationRequired = false;
    private String incomingServerUser = ""; 
    private String incomingServerPassword = ""; 
    
    private String outgoingServerUser = ""; 
    private String outgoingServerPassword = ""; 
    
    private int incomingServerType = MailConfiguration.IMAP;
    
    private boolean debug = false; 
    
    public MailConfiguration() {
    
    }
    
    public MailConfiguration(String mailConfiguration) {
    	// decode overwrites every field, including the IMAP default for the type.
    	this.decode(mailConfiguration);
    }    

    public MailConfiguration(int incomingServerType) {
    	this.incomingServerType = incomingServerType;
    }    
    
    public boolean isDebug() {
		return debug;
	}	

	public void setDebug(boolean debug) {
		this.debug = debug;
	}	

	public boolean isAuthenticationRequired() {
		return this.authenticationRequired;
	}

	public void setAuthenticationRequired(boolean required) {
		this.authenticationRequired = required;
	}	

	public int getIncomingServerType() {
		return this.incomingServerType;
	}

	public void setIncomingServerType(int incomingServerType) {
		this.incomingServerType = incomingServerType;
	}	
    
	public String getIncomingServer() {
		return this.incomingServer;
	}

	public void setIncomingServer(String incomingServer) {
		this.incomingServer = incomingServer;
	}	

	public String getOutgoingServer() {
		return this.outgoingServer;
	}	

	public void setOutgoingServer(String outgoingServer) {
		this.outgoingServer = outgoingServer;
	}	

	public int getIncomingServerPort() {
		return this.incomingServerPort;
	}	

	public void setIncomingServerPort(int incomingServerPort) {
		this.incomingServerPort = incomingServerPort;
	}	

	public int getOutgoingServerPort() {
		return this.outgoingServerPort;
	}

	public void setOutgoingServerPort(int outgoingServerPort) {
		this.outgoingServerPort = outgoingServerPort;
	}		
	
	public String getIncomingServerUser() {
		return this.incomingServerUser;
	}	

	public void setIncomingServerUser(String incomingServerLogin) {
		this.incomingServerUser = incomingServerLogin;
	}	

	public String getIncomingServerPassword() {
		return this.incomingServerPassword;
	}

	public void setIncomingServerPassword(String incomingServerPassword) {
		this.incomingServerPassword = incomingServerPassword;
	}		

	public String getOutgoingServerUser() {
		return this.outgoingServerUser;
	}	

	public void setOutgoingServerUser(String outgoingServerLogin) {
		this.outgoingServerUser = outgoingServerLogin;
	}	

	public String getOutgoingServerPassword() {
		return this.outgoingServerPassword;
	}

	public void setOutgoingServerPassword(String outgoingServerPassword) {
		this.outgoingServerPassword = outgoingServerPassword;
	}		

	public String encode() {

		// Each value is inserted as-is between "=" and "/>"; a port of 993 gives
		// "<incoming-server-port=993/>" plus a newline.
		String s = ""; 
		s += "<incoming-server-type=" + Integer.toString(this.incomingServerType) + "/>\n";
		s += "<incoming-server-host=" + this.incomingServer + "/>\n";
		s += "<incoming-server-port=" + Integer.toString(this.incomingServerPort) + "/>\n";
		s += "<incoming-server-user=" + this.incomingServerUser + "/>\n";
		s += "<incoming-server-password=" + this.incomingServerPassword + "/>\n";
		
		s += "<outgoing-server-host=" + this.outgoingServer + "/>\n";
		s += "<outgoing-server-port=" + Integer.toString(this.outgoingServerPort) + "/>\n";
		s += "<outgoing-server-user=" + this.outgoingServerUser + "/>\n";
		s += "<outgoing-server-password=" + this.outgoingServerPassword + "/>\n";
		// This tag spelling is the key decode reads back, so both places must stay identical.
		s += "<authetication-required=" + Boolean.valueOf(this.authenticationRequired).toString() + "/>\n";
		s += "<debug=" + Boolean.valueOf(this.debug).toString() + "/>\n";

		return s; 
		
	}

	public void decode(String s) {

		// Every field is replaced from the parsed text, using the same tag names encode writes.
		XMLparser parser = new XMLparser(s); 
		
		this.incomingServerType = parser.parseInt("incoming-server-type");
		this.incomingServer = parser.parseValue("incoming-server-host"); 
		this.incomingServerPort = parser.parseInt("incoming-server-port");
		this.incomingServerUser = parser.parseValue("incoming-server-user"); 
		this.incomingServerPassword = parser.parseValue("incoming-server-password"); 

		this.outgoingServer = parser.parseValue("outgoing-server-host"); 
		this.outgoingServerPort = parser.parseInt("outgoing-server-port");
		this.outgoingServerUser = parser.parseValue("outgoing-server-user"); 
		this.outgoingServerPassword = parser.parseValue("outgoing-server-password"); 

		this.authenticationRequired = parser.parseBoolean("authetication-required");
		this.debug = parser.parseBoolean("debug");
	}
	
	public com.lanvinix.util.Error chkConfiguration() {
		// Checks run in order, so a zero type is reported before an empty outgoing host; with type
		// IMAP and outgoing host "" the result is MAIL_NO_SMTP_HOST_DEFINED.
		if (this.incomingServerType == 0) {
			return new com.lanvinix.util.Error(com.lanvinix.util.Error.MAIL_NO_CONFIGURATION_FOUND);	
		}
		if (this.outgoingServer.isEmpty()) {
			return new com.lanvinix.util.Error(com.lanvinix.util.Error.MAIL_NO_SMTP_HOST_DEFINED);	
		}
		// Null means both checks passed; callers must treat a non-null Error as failure.
		return null; 
	}
}
