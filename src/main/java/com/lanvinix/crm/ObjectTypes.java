/*
 * Maps kinds of business object to fixed numbers and back. The TYPES table ties each number to a
 * name and a class name. findObjectType and findObjectId turn an object into the number and id to
 * store, and loadObject turns a stored pair back into an object by reflection. Every lookup scans
 * the table in order and stops at the first match, so the order of the rows decides ties.
 */
package com.lanvinix.crm;

import com.lanvinix.session.Session;

/**
 * The numbers that stand for each kind of business object wherever a row points at an object of
 * any kind (AUDIT, attachments, documents, workflow items...).
 */
public class ObjectTypes {

    public static final int PRODUCT = 1;
    public static final int SALES_OPPORTUNITY = 2;
    public static final int QUOTE = 4;
    public static final int INTERACTION_RECORD = 10;
    public static final int EXPENSE = 15;
    public static final int WORKFLOW_ITEM = 16;
    public static final int USER = 20;
    public static final int LEAD = 47;
    public static final int CONTENT = 21;
    public static final int DOCUMENT = 22;
    public static final int CAMPAIGN = 18;
    public static final int BANNER = 19;
    public static final int SERVICE_REQUEST = 23;
    public static final int BUSINESS_PARTNER = 3;
    public static final int SALES_ORDER = 6;
    public static final int INVOICE = 8;
    public static final int PAYMENT = 9;
    public static final int PURCHASE_ORDER = 7;
    public static final int TICKET = 11;

    /**
     * Number, name and class of each known kind of object.
     */
    private static final Object[][] TYPES = {
        { PRODUCT, "PRODUCT", "com.lanvinix.crm.Product.Product" },
        { SALES_OPPORTUNITY, "SALES_OPPORTUNITY", "com.lanvinix.crm.SalesOpportunity.SalesOpportunity" },
        { QUOTE, "QUOTE", "com.lanvinix.crm.Quote.Quote" },
        { INTERACTION_RECORD, "INTERACTION_RECORD", "com.lanvinix.crm.InteractionRecord.InteractionRecord" },
        { EXPENSE, "EXPENSE", "com.lanvinix.crm.Expense.Expense" },
        { WORKFLOW_ITEM, "WORKFLOW_ITEM", "com.lanvinix.crm.WorkFlowManager.WorkFlowItem" },
        { USER, "USER", "com.lanvinix.crm.User.User" },
        { LEAD, "LEAD", "com.lanvinix.crm.Lead.Lead" },
        { CONTENT, "CONTENT", "com.lanvinix.cms.Content.Content" },
        { DOCUMENT, "DOCUMENT", "com.lanvinix.crm.Document.Document" },
        { CAMPAIGN, "CAMPAIGN", "com.lanvinix.crm.Campaign.Campaign" },
        { BANNER, "BANNER", "com.lanvinix.crm.Campaign.Banner" },
        { SERVICE_REQUEST, "SERVICE_REQUEST", "com.lanvinix.crm.ServiceRequest.ServiceRequest" },
        { BUSINESS_PARTNER, "BUSINESS_PARTNER", "com.lanvinix.crm.BusinessPartner.BusinessPartner" },
        { SALES_ORDER, "SALES_ORDER", "com.lanvinix.crm.SalesOrder.SalesOrder" },
        { INVOICE, "INVOICE", "com.lanvinix.crm.Invoice.Invoice" },
        { PAYMENT, "PAYMENT", "com.lanvinix.crm.Invoice.Payment" },
        { PURCHASE_ORDER, "PURCHASE_ORDER", "com.lanvinix.crm.PurchaseOrder.PurchaseOrder" },
        { TICKET, "TICKET", "com.lanvinix.crm.Ticket.Ticket" },
        { INTERACTION_RECORD, "MAIL", "com.lanvinix.crm.InteractionRecord.Mail" },
    };

    /**
     * The number of the object's kind; 0 for null or an unknown kind.
     */
    public static int findObjectType(Object object) {
        // The class name must equal the table's exactly, so a subclass of a listed class gets 0.
        // Both INTERACTION_RECORD rows carry 10, so a Mail and an InteractionRecord both give 10.
        for (Object[] type : TYPES) {
            if (object != null && object.getClass().getName().equals(type[2])) {
                return (Integer) type[0];
            }
        }
        return 0;
    }

    /**
     * The object's getId(); 0 for an unknown kind.
     */
    public static int findObjectId(Object object) {
        // Only listed kinds are asked for getId, so an unlisted object that has such a method
        // still gives 0.
        if (findObjectType(object) == 0) {
            return 0;
        }
        try {
            // Calls the public getId by reflection. A missing method, a thrown exception or a
            // result that is not an Integer all end in the catch and give 0.
            return (Integer) object.getClass().getMethod("getId").invoke(object);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The name of a kind of object; "" for an unknown number.
     */
    public static String getName(int objectTypeId) {
        // The first row with the number wins, so 10 gives INTERACTION_RECORD and never MAIL.
        for (Object[] type : TYPES) {
            if ((Integer) type[0] == objectTypeId) {
                return (String) type[1];
            }
        }
        return "";
    }

    /**
     * The object of that kind and id, built by its class's (Session, int) constructor; null for an
     * unknown kind, an id of 0 or a class that cannot be built so.
     */
    public static Object loadObject(Session session, int objectTypeId, int objectId) {
        for (Object[] type : TYPES) {
            // An id of 0 is rejected before any class is touched. For 10 the first row is used, so
            // loadObject(session, 10, 7) builds an InteractionRecord and never a Mail.
            if ((Integer) type[0] == objectTypeId && objectId != 0) {
                try {
                    // The class needs a public (Session, int) constructor. A constructor that
                    // throws also ends as null, because InvocationTargetException is a
                    // ReflectiveOperationException.
                    return Class.forName((String) type[2]).getConstructor(Session.class, int.class).newInstance(session, objectId);
                } catch (ReflectiveOperationException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
