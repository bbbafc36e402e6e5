package com.lanvinix.crm.Campaign;

/**
 * The tracking pixels of the campaigns, which the application can hand out as a factory.
 */
public class Pixels {
}
