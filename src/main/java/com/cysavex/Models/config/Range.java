/*
 * Mutable pair of public int bounds, each -1 until a caller assigns it.
 */
package com.cysavex.Models.config;

public class Range {
    public int start = -1;
    public int end = -1;
}
