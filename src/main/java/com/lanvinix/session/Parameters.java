/*
 * Reads a partition's PAR_PARAMETERS text once, in the constructor, splitting its top-level tags
 * into plain settings, the Modules block and the MailConfiguration block. save writes all three
 * back together. Plain settings are text in a Hashtable; the typed getters parse that text and use
 * a default when it is empty. Setters change only memory, and nothing reaches the database until
 * save is called. Session builds one instance lazily for its current partition.
 */
package com.lanvinix.session;

import com.lanvinix.crm.BusinessPartner.BusinessPartner;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XMLparser;

import java.sql.PreparedStatement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The settings of one partition, kept in PARTITIONS.PAR_PARAMETERS as "&lt;setting&gt;value&lt;/setting&gt;"
 * tags, with the modules and the mail configuration in tags of their own. A setting that was
 * never saved has its default.
 */
public class Parameters {

    private Session session;
    /**
     * Fixed at construction, so save always writes to this partition's row, even after the session
     * has moved to another one.
     */
    private int partitionId = 0;
    private Hashtable settings = new Hashtable();
    /**
     * Starts with the defaults of every module. A modules tag fills this object in place, whereas
     * a mail-configuration tag replaces mailConfiguration.
     */
    private Modules modules = new Modules();
    private MailConfiguration mailConfiguration = new MailConfiguration();

    /**
     * Reads the partition's stored settings.
     */
    public Parameters(Session session, int partitionId) {
        this.session = session;
        this.partitionId = partitionId;
        XMLparser parser = new XMLparser(Tools.getStringValueQuery(session,
                "SELECT PAR_PARAMETERS FROM PARTITIONS WHERE PAR_ID=" + Integer.toString(partitionId)));
        Vector names = parser.getTags();
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.elementAt(i);
            // "modules" and "mail-configuration" never enter settings, so save writes each of them
            // exactly once.
            if (name.equals("modules")) {
                this.modules.decode(parser.parseTag(name));
            } else if (name.equals("mail-configuration")) {
                this.mailConfiguration = new MailConfiguration(parser.parseTag(name));
            } else {
                // Unknown tags are kept as plain settings, so they survive a save.
                this.settings.put(name, parser.parseValue(name));
            }
        }
    }

    /**
     * Writes every setting back to the partition's row.
     */
    public boolean save() {
        StringBuffer text = new StringBuffer();
        // Settings are written in Hashtable order, and only their values are escaped.
        for (Enumeration names = this.settings.keys(); names.hasMoreElements();) {
            String name = (String) names.nextElement();
            text.append("<" + name + ">" + Tools.stringToXMLString(get(name)) + "</" + name + ">\n");
        }
        text.append("<modules>\n" + this.modules.encode() + "</modules>\n");
        text.append("<mail-configuration>\n" + this.mailConfiguration.encode() + "</mail-configuration>\n");
        PreparedStatement ps = null;
        try {
            // Both values are bound as parameters.
            ps = this.session.getConnection("Parameters.save").prepareStatement("UPDATE PARTITIONS SET PAR_PARAMETERS=? WHERE PAR_ID=?");
            ps.setString(1, text.toString());
            ps.setInt(2, this.partitionId);
            ps.executeUpdate();
            // Returns true even if no row has this PAR_ID and the update changed nothing.
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            return false;
        } finally {
            // Runs on success and on failure alike.
            this.session.returnConnection("Parameters.save", ps);
        }
    }

    /**
     * A setting as text; "" when it was never saved.
     */
    public String get(String name) {
        return Tools.chkNull((String) this.settings.get(name));
    }

    private void set(String name, Object value) {
        this.settings.put(name, String.valueOf(value));
    }

    private String get(String name, String byDefault) {
        // A setting stored as "" reads as its default, just like one never set.
        return get(name).isEmpty() ? byDefault : get(name);
    }

    private int getInt(String name, int byDefault) {
        // For example, with "decimal-places" unset, getPrecision gives 2. Otherwise
        // Tools.stringToInt parses the stored text.
        return get(name).isEmpty() ? byDefault : Tools.stringToInt(get(name));
    }

    private boolean getBoolean(String name, boolean byDefault) {
        return get(name).isEmpty() ? byDefault : Tools.stringToBoolean(get(name));
    }

    public boolean debugSQL() { return getBoolean("debug-sql", false); }

    /**
     * Whether changes to objects are written to the AUDIT table.
     */
    public boolean getAudit() { return getBoolean("audit", true); }

    /**
     * The prefixes of the codes given to new objects.
     */
    public String getContentCodeStartingString() { return get("content-code", "CNT"); }
    /**
     * Each prefix takes its default only while the setting is empty.
     */
    public String getCampaignCodeStartingString() { return get("campaign-code", "CAM"); }
    public String getExpenseCodeStartingString() { return get("expense-code", "EXP"); }
    public String getAssetCodeStartingString() { return get("asset-code", "AST"); }

    /**
     * The decimal places that amounts are rounded to.
     */
    public int getPrecision() { return getInt("decimal-places", 2); }
    /**
     * Writes the "decimal-places" tag that getPrecision reads.
     */
    public void setDecimalPlaces(int decimals) { set("decimal-places", decimals); }

    /**
     * How many rows an autocomplete answers at most.
     */
    public int getMaxAutocompleteRecords() { return getInt("max-autocomplete-records", 20); }
    public void setMaxAutocompleteRecords(int records) { set("max-autocomplete-records", records); }
    /**
     * No getter in this class reads "max-query-records".
     */
    public void setMaxQueryRecords(int records) { set("max-query-records", records); }

    /**
     * Gives 0 when unset.
     */
    public int getDefaultCurrencyId() { return getInt("default-currency", 0); }
    public void setDefaultCurrencyId(int id) { set("default-currency", id); }

    public void setSqlDateFormat(String format) { set("sql-date-format", format); }
    public void setDecimalSeparator(String separator) { set("decimal-separator", separator); }
    public void setThousandsSeparator(String separator) { set("thousands-separator", separator); }
    /**
     * These three store the text "true" or "false".
     */
    public void setTranslateXRefs(boolean on) { set("translate-xrefs", on); }
    public void setUseLockControl(boolean on) { set("use-lock-control", on); }
    public void setInstalled(boolean installed) { set("installed", installed); }

    /**
     * The attachment that holds the partition's logo; 0 when there is none.
     */
    public int getLogoId() { return getInt("logo", 0); }
    public void setLogoId(int id) { set("logo", id); }

    /**
     * Contents are written to files under this path, when useContentCache.
     */
    public boolean useContentCache() { return getBoolean("use-content-cache", false); }
    /**
     * Gives "" when unset.
     */
    public String getContentCachePath() { return get("content-cache-path"); }

    /**
     * The address of the partition's public portal, where its pixels and pages are served.
     */
    public String getPortalBaseURL() { return get("portal-base-url"); }

    /**
     * The company that a user belongs to: the partner with that id, or for 0 the partition's own,
     * kept in PARTITIONS.PAR_BUSINESS_PARTNER; that one is made, as an organization, the first
     * time it is asked for.
     */
    public BusinessPartner getBaseBusinessPartner(int companyId) {
        // A non-zero id is passed straight to BusinessPartner, with no check here that it exists.
        if (companyId != 0) {
            return new BusinessPartner(this.session, companyId);
        }
        String sql = "SELECT PAR_BUSINESS_PARTNER FROM PARTITIONS WHERE PAR_ID=" + Integer.toString(this.partitionId);
        // Tools.getIntValueQuery reads the partner id stored on this partition's row.
        BusinessPartner company = new BusinessPartner(this.session, Tools.getIntValueQuery(this.session, sql));
        if (company.isNew()) {
            company.setOrganization(true);
            // Must come before the UPDATE, because the new partner's id is known only after save.
            company.save();
            // Storing the id means later calls load this partner instead of making another.
            Tools.executeQuery(this.session, "UPDATE PARTITIONS SET PAR_BUSINESS_PARTNER=" + company.getId() + " WHERE PAR_ID="
                    + Integer.toString(this.partitionId));
        }
        return company;
    }

    public Modules getModules() {
        return this.modules;
    }

    public void setModules(Modules modules) {
        // Replaces the object that Session.getModules returns from now on. Nothing is written
        // until save.
        this.modules = modules;
    }

    public MailConfiguration getMailConfiguration() {
        return this.mailConfiguration;
    }

    public void setMailConfiguration(MailConfiguration mailConfiguration) {
        // Also held only in memory until save.
        this.mailConfiguration = mailConfiguration;
    }
}
