/*
 * Declares a public class with no fields or methods.
 */
package com.zalroren.database;

public class SQLAnalyserPlus {

}
