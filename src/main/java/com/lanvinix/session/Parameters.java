package com.lanvinix.session;

import com.lanvinix.util.Tools;
import com.lanvinix.util.XMLparser;

/**
 * The settings of one partition, kept as "&lt;key=value/&gt;" lines in PARTITIONS.PAR_PARAMETERS.
 * A setting that the text does not hold keeps its default.
 */
public class Parameters {

    private Session session;
    private int partitionId = 0;
    private boolean debugSQL = false;
    private boolean audit = true;
    private String contentCodeStartingString = "CNT";
    private int maxAutocompleteRecords = 20;
    private Modules modules = new Modules();

    /**
     * Reads the partition's stored settings.
     */
    public Parameters(Session session, int partitionId) {
        this.session = session;
        this.partitionId = partitionId;
        XMLparser parser = new XMLparser(Tools.getStringValueQuery(session,
                "SELECT PAR_PARAMETERS FROM PARTITIONS WHERE PAR_ID=" + Integer.toString(partitionId)));
        this.debugSQL = parser.parseBoolean("debug-sql");
        if (!parser.parseValue("audit").isEmpty()) {
            this.audit = parser.parseBoolean("audit");
        }
        if (parser.parseInt("max-autocomplete-records") > 0) {
            this.maxAutocompleteRecords = parser.parseInt("max-autocomplete-records");
        }
        if (!parser.parseValue("content-code").isEmpty()) {
            this.contentCodeStartingString = parser.parseValue("content-code");
        }
    }

    public boolean debugSQL() {
        return this.debugSQL;
    }

    /**
     * Whether changes to objects are written to the AUDIT table.
     */
    public boolean getAudit() {
        return this.audit;
    }

    /**
     * The prefix of the codes given to new contents and forms.
     */
    public String getContentCodeStartingString() {
        return this.contentCodeStartingString;
    }

    /**
     * How many rows an autocomplete answers at most.
     */
    public int getMaxAutocompleteRecords() {
        return this.maxAutocompleteRecords;
    }

    public Modules getModules() {
        return this.modules;
    }
}
