/*
 * Declares an empty class with no fields or methods here.
 */
package com.cysavex.Utilities.apiparser.parser;

public class AppSyncResponseParserRoom {
}
