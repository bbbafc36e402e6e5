/*
 * Models one step of a production route, kept as a row of PRODUCTION_ROUTE_DETAILS within the
 * session's partition. Plain columns hold the route, parent, order, work center, description,
 * version, routing link code and instructions. The numeric operation parameters (cycles, times,
 * scrap, efficiency, capacity, costs) travel together in the rod_custom text, written by
 * buildCustomData and read back in loadRecord. The session-and-id constructor loads the row at
 * once, while other instances start from defaults and are stored by save, which inserts while the
 * id is 0 and updates afterwards. Insert and update failures are kept in lastError for the caller
 * to inspect.
 */
package com.lanvinix.crm.ProductionOrder;

import com.lanvinix.crm.Document.Document;
import com.lanvinix.crm.XRef.XRef;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XMLparser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class ProductionRouteDetail {
    /**
     * Source of connections, the partition id, debug parameters, error logging and XRef lookups
     * used by the data methods below.
     */
    private Session session;
    
    /**
     * Id of the owning route, written as rod_production_route; the route-based constructor fills
     * it from the route.
     */
    private int productionRouteId;
    /**
     * An id of 0 marks a step not yet stored (see isNew), so save inserts it and insert replaces
     * the 0 with the generated key; parentId is stored as rod_parent.
     */
    private int id, parentId;
    private int workCenterId;
    /**
     * Position within the route; -1 means unassigned, and insert then derives the next multiple of
     * ten from the stored steps.
     */
    private int order;
    private String description;
    private int numberOfCycles;
    private long transitTime;
    private double scrapQuantity;
    private double scrapPercentage;
    private double efficiencyFactor;
    private double capacityPerCycle;
    private long timePerOneCycle;
    private long timeAfterProduction;
    private long timeBeforeProduction;
    private double sendAheadQuantity;
    private double costPerHour;
    private double costPerCycle;
    private int version;
    private int routingLinkCodeId;
    private int concurrentCapacity;
    
    private int instructionsId;
    
    /**
     * Null after a successful insert or save and set to a GENERAL_SQL_ERROR on failure; load and
     * delete leave it unchanged.
     */
    private com.lanvinix.util.Error lastError = null;
    /**
     * WorkCenter built on the first getWorkCenter call and reused; setWorkCenterId drops it.
     */
    private WorkCenter workCenter = null;
    
    /** Creates a new instance of ProductionRouteDetail */
    public ProductionRouteDetail(Session session) {
        // Defaults give a new step one cycle, efficiency factor 100, concurrent capacity 1,
        // version 1 and order -1; every other value starts at zero, empty or null.
        this.session = session;
        this.id = 0;
        this.productionRouteId = 0;
        this.parentId = 0;
        this.order = -1;
        this.workCenterId = 0;
        this.description = "";
        this.numberOfCycles = 1;
        this.transitTime = 0;
        this.scrapQuantity = 0;
        this.scrapPercentage = 0;
        this.efficiencyFactor = 100.;
        this.capacityPerCycle = 0;
        this.timePerOneCycle = 0;
        this.timeAfterProduction = 0;
        this.timeBeforeProduction = 0;
        this.sendAheadQuantity = 0;
        this.costPerHour = 0;
        this.costPerCycle = 0;
        this.concurrentCapacity = 1;
        this.instructionsId = 0;
        this.version = 1;
        this.routingLinkCodeId = 0;
        this.lastError = null;
    }
    
    /**
     * Loads the stored row at once; load's result is discarded, so if no row matches, the object
     * keeps its defaults while still holding detailId.
     */
    public ProductionRouteDetail(Session session, int detailId) {
        this(session);
        this.id = detailId;
        this.load();
    }

    /**
     * New unsaved step for the given route, sharing its session; id stays 0 so the first save
     * inserts.
     */
    public ProductionRouteDetail(ProductionRoute productionRoute) {
        this(productionRoute.getSession());
        this.productionRouteId = productionRoute.getId();
    }
    
    public int getVersion() {
        return this.version;
    }
    
    public void setVersion(int value) {
        this.version = value;
    }


    public com.lanvinix.util.Error getLastError() { return this.lastError; }
    public Session getSession() {
        return this.session;
    }
    
    public int getInstructionsId() {
        return this.instructionsId;
    }
    
    public void setInstructionsId(int value) {
        this.instructionsId = value;
    }
    
    /**
     * An instructions id of 0 means none is attached.
     */
    public boolean hasInstructions() {
        return this.instructionsId != 0;
    }

    /**
     * Builds a new Document from the stored id on every call, without checking hasInstructions
     * first.
     */
    public Document getInstructions() {
        return new Document(this.session, this.instructionsId);
    }

    
    public int getId() {
        return this.id;
    }
    
    public void setId(int Id) {
        this.id = Id;
    }
    
    public int getProductionRouteId() {
        return this.productionRouteId;
    }
    
    public void setProductionRouteId(int value) {
        this.productionRouteId = value;
    }

    public int getParentId() {
        return this.parentId;
    }
    
    public void setParentId(int value) {
        this.parentId = value;
    }
    
    public int getOrder() {
        return this.order;
    }
    
    public void setOrder(int value) {
        this.order = value;
    }

    public int getWorkCenterId() {
        return this.workCenterId;
    }
    
    /**
     * save uses this to choose between insert and update.
     */
    public boolean isNew() {
        return (this.id == 0);
    }
    
    public void setWorkCenterId(int value) {
        this.workCenterId = value;
        // Drops the cached work center so the next getWorkCenter builds one for the new id;
        // loadRecord goes through this setter too.
        this.workCenter = null;
    }

    /**
     * Lazily creates the WorkCenter from the current id and keeps it until the id changes.
     */
    public WorkCenter getWorkCenter() {
        if (this.workCenter == null) {
            this.workCenter = new WorkCenter(this.session, this.getWorkCenterId());
        }
        return this.workCenter;
    }
    
    public String getDescription() {
        return this.description;
    }
    
    public void setDescription(String value) {
        this.description = value;
    }

    public int getNumberOfCycles() {
        return this.numberOfCycles;
    }
    
    public void setNumberOfCycles(int value) {
        this.numberOfCycles = value;
    }
    
    public long getTransitTime() {
        return this.transitTime;
    }
    
    public void setTransitTime(long milliseconds) {
        this.transitTime = milliseconds;
    }
    
    public double getScrapQuantity() {
        return this.scrapQuantity;
    }
    
    public void setScrapQuantity(double value) {
        this.scrapQuantity = value;
    }
    
    public double getScrapPercentage() {
        return this.scrapPercentage;
    }
    
    public void setScrapPercentage(double value) {
        this.scrapPercentage = value;
    }
    
    public double getEfficiencyFactor() {
        return this.efficiencyFactor;
    }
    
    public void setEfficiencyFactor(double value) {
        this.efficiencyFactor = value;
    }
    
    public double getCapacityPerCycle() {
        return this.capacityPerCycle;
    }
    
    public void setCapacityPerCycle(double value) {
        this.capacityPerCycle = value;
    }
    
    public long getTimePerOneCycle() {
        return this.timePerOneCycle;
    }
    
    public void setTimePerOneCycle(long milliseconds) {
        this.timePerOneCycle = milliseconds;
    }

    public long getTimeAfterProduction() {
        return this.timeAfterProduction;
    }
    
    public void setTimeAfterProduction(long milliseconds) {
        this.timeAfterProduction = milliseconds;
    }

    public long getTimeBeforeProduction() {
        return this.timeBeforeProduction;
    }
    
    public void setTimeBeforeProduction(long milliseconds) {
        this.timeBeforeProduction = milliseconds;
    }

    public double getCostPerHour() {
        return this.costPerHour;
    }
    
    public void setCostPerHour(double value) {
        this.costPerHour = value;
    }

    public double getCostPerCycle() {
        return this.costPerCycle;
    }
    
    public void setCostPerCycle(double value) {
        this.costPerCycle = value;
    }
    
    public long getTotalTime() {
        // Sums the fixed times plus the per-cycle time multiplied by the cycle count, in long
        // arithmetic: before 1000 + after 2000 + transit 500 + 300 per cycle × 4 cycles gives
        // 4700.
        return this.getTimeAfterProduction() + this.getTimeBeforeProduction() + this.getTransitTime() + this.getTimePerOneCycle() * this.getNumberOfCycles();
    }

    // Number of concurrent productions
    public int getConcurrentCapacity() {
        return this.concurrentCapacity;
    }
    
    public void setConcurrentCapacity(int value) {
        this.concurrentCapacity = value;
    }
    
    public int getRoutingLinkCodeId() {
        return this.routingLinkCodeId;
    }
    
    public void setRoutingLinkCodeId(int Value) {
        this.routingLinkCodeId = Value;
    }
    
    public XRef getRoutingLinkCode() {
        // Resolved through the session on each call; nothing is cached here.
        return this.session.getXRef(this.routingLinkCodeId);
    }
    
    public double getSendAheadQuantity() {
        return this.sendAheadQuantity;
    }
    
    public void setSendAheadQuantity(double value) {
        this.sendAheadQuantity = value;
    }

    /**
     * Fills every field from the row rs currently points at; the caller must already have moved
     * the cursor with next(). The custom parameters are looked up by key in rod_custom, so each
     * key here must match the one written by buildCustomData.
     */
    public void loadRecord(ResultSet rs) {
        Record record = new Record(rs);

        this.id = record.getInt("rod_id");
        this.setProductionRouteId(record.getInt("rod_production_route"));
        this.setParentId(record.getInt("rod_parent"));
        this.setOrder(record.getInt("rod_order"));
        this.setParentId(record.getInt("rod_parent"));
        this.setWorkCenterId(record.getInt("rod_workcenter"));
        this.setDescription(record.getString("rod_description"));
        this.version = record.getInt("rod_version");
        this.routingLinkCodeId = record.getInt("rod_routing_link_code");
        this.instructionsId = record.getInt("rod_instructions");

        // Everything from here on comes from the custom text rather than separate columns, so
        // adding a parameter means adding it both here and in buildCustomData.
        XMLparser xml = new XMLparser(record.getMemo("rod_custom"));
        this.setNumberOfCycles(xml.parseInt("number-of-cycles"));
        this.setTransitTime(xml.parseLong("transit-time"));
        this.setScrapQuantity(xml.parseDouble("scrap-quantity"));
        this.setScrapPercentage(xml.parseDouble("scrap-percentage"));
        this.setEfficiencyFactor(xml.parseDouble("efficiency-factor"));
        this.setCapacityPerCycle(xml.parseDouble("capacity-per-cycle"));
        this.setTimePerOneCycle(xml.parseLong("time-per-one-cycle"));
        this.setTimeAfterProduction(xml.parseLong("time-after-production"));
        this.setTimeBeforeProduction(xml.parseLong("time-before-production"));
        this.setSendAheadQuantity(xml.parseDouble("send-ahead-quantity"));
        this.setCostPerHour(xml.parseDouble("cost-per-hour"));
        this.setCostPerCycle(xml.parseDouble("cost-per-cycle"));
        this.setConcurrentCapacity(xml.parseInt("concurrent-capacity"));
    }
    
    /**
     * Reads the row for the current id and partition; returns true only when a row was found and
     * read without an exception. Exceptions are logged, and the connection is handed back through
     * the statement on both paths.
     */
    private boolean load() {
        boolean ok = false;

		if (this.session.getParameters().debugSQL()) {
            System.out.println("ProductionRoute.load()");
		}

        Connection connection = null;
        Statement statement = null;
        String sql ="SELECT * FROM PRODUCTION_ROUTE_DETAILS WHERE PARTITION=" + this.session.getPartitionIdString() + " AND ROD_ID = " + Integer.toString(this.id);

        try {
            connection = this.session.getConnection("ProductionRoute.load");
            statement = connection.createStatement();

            ResultSet rs = statement.executeQuery(sql);
            if (rs.next()) {
                ok = true;
                this.loadRecord(rs);
            }
            rs.close();
        } catch (Exception ex) {
            this.session.errorLog(ex);
            ok = false;
        }

        this.session.returnConnection("ProductionRoute.load", statement);
        return ok;
    }
    
    /**
     * Stores this step as a new row. When the driver returns generated keys, id is set to the new
     * ROD_ID so later saves update the row. Returns false and sets lastError on any exception.
     */
    private boolean insert() {
        boolean ok = false;
        
		// Picks an order when none was set. The route's highest order is rounded down to a
		// multiple of ten when it is above 10, then 10 is added: a maximum of 37 gives 30 and then
		// 40, a maximum of 10 gives 20, and a maximum of 5 gives 15.
		if (this.order == -1) {
            this.order = Tools.getIntValueQuery(this.session, "SELECT MAX(ROD_ORDER) FROM PRODUCTION_ROUTE_DETAILS WHERE PARTITION=" + this.session.getPartitionIdString() + " AND rod_production_route=" + Integer.toString(this.getProductionRouteId()));
            if (this.order > 10) {
                this.order = Math.abs(this.order / 10);
                this.order *= 10;
            }
            this.order += 10;
        }

        if (this.session.getParameters().debugSQL()) {
            System.out.println("ProductionRoute.create()");
        }
        
        Connection connection = null;
        PreparedStatement statement = null;
        String sql = "INSERT INTO PRODUCTION_ROUTE_DETAILS (rod_production_route,rod_parent,rod_order,rod_workcenter,rod_description,rod_custom,rod_version,rod_routing_link_code,rod_instructions,PARTITION) VALUES (?,?,?,?,?,?,?,?,?,?)";

        try {
            connection = this.session.getConnection("ProductionRoute.create");
            statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

            statement.setInt(1, this.productionRouteId);
            statement.setInt(2, this.parentId);
            statement.setInt(3, this.order);
            statement.setInt(4, this.workCenterId);
            statement.setString(5, this.description);
            // All custom parameters go into this one text value, rebuilt from the current fields.
            statement.setObject(6, this.buildCustomData());
            statement.setInt(7, this.version);
            statement.setInt(8, this.routingLinkCodeId);
            statement.setInt(9, this.getInstructionsId());
            statement.setInt(10, this.session.getPartitionId());

            statement.executeUpdate();

            ResultSet rs = statement.getGeneratedKeys();
            if (rs != null && rs.next()) {
                // Without this key id would stay 0, and the next save would insert a second row
                // instead of updating.
                this.id = Tools.getGeneratedKey(rs, "ROD_ID");                
            }
            rs.close();

            ok = true;
            this.lastError = null;
        } catch (Exception e) {
			e.printStackTrace();
            this.lastError = new com.lanvinix.util.Error(com.lanvinix.util.Error.GENERAL_SQL_ERROR, e.toString());
        }

        this.session.returnConnection("ProductionRoute.create", statement);
        return ok;
    }
    
    /**
     * Inserts when isNew; otherwise rewrites every column of the row matching the partition and
     * id, rebuilding the custom text from the current fields. Returns true whenever executeUpdate
     * does not throw, even when no row matched.
     */
    public boolean save() {
        boolean ok = false;
        
        if (this.isNew()) {
            return this.insert();
        }
        
        if (this.session.getParameters().debugSQL()) {
            System.out.println("ProductionRoute.create()");
        }
        
        Connection connection = null;
        PreparedStatement statement = null;
        String sql = "UPDATE  PRODUCTION_ROUTE_DETAILS set rod_production_route=?,rod_parent=?,rod_order=?,rod_workcenter=?,rod_description=?,rod_custom=?,rod_version=?,rod_routing_link_code=?,rod_instructions=? WHERE PARTITION=? AND ROD_ID=?";

        try {
            connection = this.session.getConnection("ProductionRoute.create");
            statement = connection.prepareStatement(sql);

            statement.setInt(1, this.productionRouteId);
            statement.setInt(2, this.parentId);
            statement.setInt(3, this.order);
            statement.setInt(4, this.workCenterId);
            statement.setString(5, this.description);

            statement.setObject(6, this.buildCustomData());
            statement.setInt(7, this.version);
            statement.setInt(8, this.routingLinkCodeId);
            statement.setInt(9, this.getInstructionsId());

            // Parameters 10 and 11 fill the WHERE clause, so the row is found by partition and id
            // and never by the values being written.
            statement.setInt(10, this.session.getPartitionId());
            statement.setInt(11, this.id);

            statement.executeUpdate();
            ok = true;
            this.lastError = null;
        } catch (Exception ex) {
            this.session.errorLog(ex);
            this.lastError = new com.lanvinix.util.Error(com.lanvinix.util.Error.GENERAL_SQL_ERROR, ex.toString());
        }

        this.session.returnConnection("BillOfMaterialsDetail.save", statement);
        return ok;
    }
    
    /**
     * Deletes the row for this partition and id. The id is not reset, so isNew stays false and a
     * later save issues an update.
     */
    public void delete() {
        if (this.session.getParameters().debugSQL()) {
            System.out.println("ProductionRoute.delete()");
        }
        
        Tools.executeQuery(this.session, "DELETE FROM  PRODUCTION_ROUTE_DETAILS WHERE PARTITION=" + this.session.getPartitionIdString() + " AND ROD_ID=" + Integer.toString(this.id));
    }
    
    /**
     * Writes each parameter as a "<key=value/>" fragment joined with no separator, for example
     * "<number-of-cycles=1/>". Doubles go through Double.toString, so the default efficiency
     * factor is written as 100.0; loadRecord reads the same keys back.
     */
    private String buildCustomData() {
        String xml;
        
        xml = "<number-of-cycles=" + Integer.toString(this.getNumberOfCycles()) + "/>"
            + "<transit-time=" + Long.toString(this.getTransitTime()) + "/>"
            + "<scrap-quantity=" + Double.toString(this.getScrapQuantity()) + "/>"
            + "<scrap-percentage=" + Double.toString(this.getScrapPercentage()) + "/>"
            + "<efficiency-factor=" + Double.toString(this.getEfficiencyFactor()) + "/>"
            + "<capacity-per-cycle=" + Double.toString(this.getCapacityPerCycle()) + "/>"
            + "<time-per-one-cycle=" + Long.toString(this.getTimePerOneCycle()) + "/>"
            + "<time-after-production=" + Long.toString(this.getTimeAfterProduction()) + "/>"
            + "<time-before-production=" + Long.toString(this.getTimeBeforeProduction()) + "/>"
            + "<send-ahead-quantity=" + Double.toString(this.getSendAheadQuantity()) + "/>"
            + "<cost-per-hour=" + Double.toString(this.getCostPerHour()) + "/>"
            + "<cost-per-cycle=" + Double.toString(this.getCostPerCycle()) + "/>"
            + "<concurrent-capacity=" + Integer.toString(this.getConcurrentCapacity()) + "/>";
        
        return xml;
    }
    
    
    /**
     * Builds a JSON object with id, order, the nested work center JSON, the escaped description
     * and the cycle count. Calling it may create the cached WorkCenter.
     */
    public String toJSON() {
        StringBuffer buffer;

        buffer = new StringBuffer();
        buffer.append("{");
        
        
        buffer.append("\"id\":" + Integer.toString(this.id) + ",\n");
        buffer.append("\"order\":" + Integer.toString(this.getOrder()) + ",\n");
        
        buffer.append("\"workCenter\":" + this.getWorkCenter().toJSON() + ",\n");
        buffer.append("\"description\":\"" + Tools.stringToJSONString(this.description) + "\",\n");
        
        // The last property carries no trailing comma so the closing brace yields valid JSON.
        buffer.append("\"cycles\":" + Integer.toString(this.getNumberOfCycles()) + "\n");
        
        buffer.append("}");
        return buffer.toString();
    }
    
    
}
