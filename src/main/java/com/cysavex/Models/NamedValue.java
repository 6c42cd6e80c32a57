/*
 * Holds a name, a value and a code as three independent strings, set only through setters. Nothing
 * checks them, so each stays null until it is set.
 */
package com.cysavex.Models;

public class NamedValue {
    private String name;
    private String value;
    private String code;

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
