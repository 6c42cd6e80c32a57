/*
 * Pairs a string key with a value of type T; serializing the pair requires the value to be
 * serializable as well.
 */
package com.cysavex.Models;

import java.io.Serializable;

public class KeyValuePair<T> implements Serializable {

    String key;
    T value;

    public KeyValuePair(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }
}
