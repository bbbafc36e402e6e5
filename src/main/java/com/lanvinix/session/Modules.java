package com.lanvinix.session;

/**
 * The modules and features switched on for a partition, held by its Parameters.
 */
public class Modules {
}
