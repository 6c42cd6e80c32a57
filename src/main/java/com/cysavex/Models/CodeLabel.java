/*
 * Holds a numeric code paired with a text label; both stay at zero and null until their setters
 * run.
 */
package com.cysavex.Models;

public class CodeLabel {
    private long code;
    private String label;

    public long getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
