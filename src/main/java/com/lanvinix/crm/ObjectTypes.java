package com.lanvinix.crm;

/**
 * The numbers that stand for each kind of business object wherever a row points at an object of
 * any kind (AUDIT, attachments, documents, workflow items...).
 */
public class ObjectTypes {

    public static final int EXPENSE = 15;
    public static final int WORKFLOW_ITEM = 16;
    public static final int USER = 20;
    public static final int CONTENT = 21;
    public static final int DOCUMENT = 22;

    /**
     * Number, name and class of each known kind of object.
     */
    private static final Object[][] TYPES = {
        { EXPENSE, "EXPENSE", "com.lanvinix.crm.Expense.Expense" },
        { WORKFLOW_ITEM, "WORKFLOW_ITEM", "com.lanvinix.crm.WorkFlowManager.WorkFlowItem" },
        { USER, "USER", "com.lanvinix.crm.User.User" },
        { CONTENT, "CONTENT", "com.lanvinix.cms.Content.Content" },
        { DOCUMENT, "DOCUMENT", "com.lanvinix.crm.Document.Document" },
    };

    /**
     * The number of the object's kind; 0 for null or an unknown kind.
     */
    public static int findObjectType(Object object) {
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
        if (findObjectType(object) == 0) {
            return 0;
        }
        try {
            return (Integer) object.getClass().getMethod("getId").invoke(object);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The name of a kind of object; "" for an unknown number.
     */
    public static String getName(int objectTypeId) {
        for (Object[] type : TYPES) {
            if ((Integer) type[0] == objectTypeId) {
                return (String) type[1];
            }
        }
        return "";
    }
}
