/*
 * Declares an empty public class with no fields or methods.
 */
package com.cysavex.Utilities.cache.definitions;

public class DefinitionsHolder {
}
