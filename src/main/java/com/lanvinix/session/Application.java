/*
 * Holds program-wide settings as public static flags (edition, hosting mode, database dialect,
 * branding) together with per-instance state: the install path, the language table, one shared
 * database connection and a table of per-partition JSP overrides. The constructor runs in a fixed
 * order: it stores the path, loads the language from that path, opens the connection, runs an
 * upgrade when isASP is set, and then derives branding from isSideratta/isCLOUD and the SQL
 * dialect from isMSAccess. Because those derived values are static, every construction overwrites
 * them and the last Application built wins. Sessions made by newSession share this instance's path
 * and connection.
 */
package com.lanvinix.session;

import com.lanvinix.crm.Campaign.Pixels;
import com.lanvinix.dao.DbConnection;
import com.lanvinix.dao.DbUpgrade;
import com.lanvinix.util.Language;

import java.util.Hashtable;

/**
 * This class characterize the application level properties
 */
@SuppressWarnings({ "unchecked", "unused" })
public class Application {
	public final static int PRODUCT_TYPE_ALL_IN_ONE = 1;
	public final static int PRODUCT_TYPE_CRM_STANDARD = 2;
	public final static String PURCHASE_LINK_CRM_STANDARD = "https://order.shareit.com/cart/add?vendorid=VENDOR_ID&PRODUCT[PRODUCT_ID]=1";

	// Edition selector, compared against the PRODUCT_TYPE_* constants above.
	public static int productType = PRODUCT_TYPE_CRM_STANDARD;
	// Must hold at least four characters, because getSoftwareVersionString cuts it at offsets 2
	// and 4.
	private static String softwareVersion = "116101";
	private static String softwareName = "";

	// These static flags are read only by the constructor, so they must be set before an
	// Application is built for branding and dialect to follow them.
	public static boolean isDemo = true; 
	public static boolean isMSAccess = true;
	public static boolean isASP = false;
	public static boolean isCLOUD = false;
	public static boolean isSideratta = false;
	public static boolean isDevelopment = false;


	public static String theme = "";
	public static String logo = "";
	public static String helpPath = "";
	
	// Derived in the constructor from isMSAccess: true gives "like" with TOP, false gives "ilike"
	// with LIMIT, so exactly one of the two booleans is true after construction.
	public static String SQLLike = "";
	public static boolean useSQLLimit = false;
	public static boolean useSQLTop = false;

	private UpdateManager updateManager = new UpdateManager();

	private boolean reports = true; 
	
	private String absolutePath = "";
	
	private Language language;
	
	private String sessionStarter = "";

	private DbConnection connection = null;
	
	private int traceLevel = 1; 
	
	// Keys have the form "<partitionId>-<page>", as built in findCustomJSP, and each maps to a
	// replacement page name.
	private Hashtable customJSPS = new Hashtable(); 
	private String desiredPartition = ""; 
	private Pixels pixels = null; 
	
	private boolean denyUserAccess = false;
	
	public boolean isLicenseChecked = false; 

	public Application(String absolutePath) {
		setAbsolutePath(absolutePath);
		// Must follow setAbsolutePath, since the Language is built from getAbsolutePath().
		loadLanguage();
		connection = new DbConnection();
		
		if (Application.isASP) {
			// The upgrade is handed the connection that was just opened, so it runs before any
			// session exists.
			new DbUpgrade(connection);
		}

		if (isSideratta) {
			softwareName = "Sideratta";
			theme = "images/theme_01.jpg";
			if (isCLOUD)
				theme = "images/theme_03.jpg";
			logo = "images/logo-sideratta.png"; 
			helpPath = "http://www.helpdesk-one.example/help/";
		}
		else {
			softwareName = "Eritrium";
			// Net result: theme_02 normally and theme_03 when isCLOUD is set.
			theme = "images/theme_02.jpg";
			if (isCLOUD)
				theme = "images/theme_02.jpg";
			if (isCLOUD)
				theme = "images/theme_03.jpg";
			logo = "css/images/logo-ftrack.png";
			helpPath = "http://www.helpdesk-two.example/help/en/";
		}
		if (isMSAccess) {
			SQLLike = "like"; 
			useSQLLimit = false;
			useSQLTop = true;
		}
		else {
			SQLLike = "ilike"; 
			useSQLLimit = true;
			useSQLTop = false;
		}
	}
	
	public synchronized UpdateManager getUpdateManager() {
		return this.updateManager; 
	}

	public Pixels getPixelsFactory() {
		return null;
	}

	public void setDesiredPartition(String s) {
		this.desiredPartition = s; 
	}
	
	public String getDesiredPartition() {
		return this.desiredPartition; 
	}

	// Replaces the whole table; getCustomJSPS returns this same reference, so callers that mutate
	// it change the live lookups.
	public synchronized void setCustomJSPS(Hashtable customJSPS) {
		this.customJSPS = customJSPS;
	}
	
	public Hashtable getCustomJSPS() {
		return this.customJSPS; 
	}	

	public static boolean isDemo() {
		return isDemo;
	}

	public static boolean isSideratta() {
		return isSideratta;
	}

	public static String getSoftwareName() {
		return softwareName;
	}	

	public static String getSoftwareFullName() {
		return getSoftwareName()+" "+getSoftwareVersionString();
	}

	public void setAbsolutePath(String s) {
		absolutePath = s;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public boolean hasReports() {
		return reports;		
	}

	public DbConnection getConnection() {
		return connection;
	}

	/**
	 * Returns the software version formated as 17.30.02 
	 */
	public static String getSoftwareVersionString() {
		// Splits as two digits, two digits, rest; for "116101" this yields "11.61.01".
		return softwareVersion.substring(0, 2) + "." + softwareVersion.substring(2, 4) + "." + softwareVersion.substring(4);
	}	

	public int getTraceLevel() {
		return traceLevel;
	}

	public void setTraceLevel(int traceLevel) {
		this.traceLevel = traceLevel;
	}
	
	public String getSoftwareVersion() {
		return softwareVersion;
	}
	
	public Language getLanguage () {
		return this.language;
	}
	
	public void loadLanguage () {
		this.language = new Language(this.getAbsolutePath());
	}
	
	public String translate (Session session, String translation, boolean ask) {
		// Looks up the text in the language of the given session, using the table loaded by
		// loadLanguage.
		return language.getValue(session.getLanguage(), translation, ask);
	}	

	public String translate (Session session, String translation) {
		return language.getValue(session.getLanguage(), translation);
	}	

	/**
	 * Use the same function with the session in the frame; 
	 */
	@Deprecated
	public String translate (int languageId, String translation) {
		return language.getValue(languageId, translation);
	}	

	public void setSessionStarter(String sessionStarter) {
		this.sessionStarter = sessionStarter;		
	}
	
	public String getSessionStarter () {
		return this.sessionStarter;
	}
	
	public boolean isDenyUserAccess() {
		return denyUserAccess;
	}	

	public void setDenyUserAccess(boolean denyUserAccess) {
		this.denyUserAccess = denyUserAccess;
	}		
	
	public Session newSession() {
		// Each new Session receives this instance's connection object rather than a new one.
		return new Session(this.getAbsolutePath(), this.connection);
	}

	public String findCustomJSP(Session session, String retorno) {
		// Example: partition 3 and retorno "x.jsp" give key "3-x.jsp"; a missing or blank entry
		// falls back to retorno, so the method never returns null unless retorno is null.
		String jsp = (String) this.customJSPS.get(Integer.toString(session.getPartitionId()) + "-" + retorno); 
		if (jsp != null) {
			if (jsp.trim().length() == 0) {
				jsp = retorno; 
			}
		}
		else {
			jsp = retorno; 
		}
		return jsp;
	}

}
