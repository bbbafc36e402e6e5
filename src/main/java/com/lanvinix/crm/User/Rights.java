/*
 * Holds the right levels and the right ids that User's canView, canWrite and canAdd compare. The
 * checks use >=, so a level of ADD passes all three checks and a level of WRITE passes view and
 * write.
 */
package com.lanvinix.crm.User;

/**
 * The rights that a user may hold, and the levels of each: a higher level includes the lower ones.
 */
public class Rights {

    public static final int VIEW = 1;
    public static final int WRITE = 2;
    public static final int ADD = 3;

    public static final int BANNERS = 1;
    public static final int BUDGETS = 2;
    public static final int LEADS = 3;
    public static final int LISTS = 4;
    public static final int MAILS = 5;
    public static final int PRODUCTION_ROUTES = 6;
    public static final int SERVICE_REQUESTS = 7;
    public static final int SUPPLIED_PRODUCTS = 8;
    public static final int TASKS = 9;
}
