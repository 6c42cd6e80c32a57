/*
 * A list item that pairs a label and a count, using its timestamp as the item id.
 */
package com.cysavex.Models;

import app.base.ItemInfo;

import java.io.Serializable;

public class ResponseData implements ItemInfo, Serializable {

    private long timestamp;
    private String label;
    private int count;

    public ResponseData(long timestamp, String formLabel, int count) {
        this.label = formLabel;
        this.timestamp = timestamp;
        this.count = count;
    }

    @Override
    public long getItemId() {
        // The timestamp doubles as the item id, so two entries with equal timestamps share an id.
        return timestamp;
    }

    @Override
    public String getItemName() {
        return label;
    }

    public int getCount() {
        return count;
    }
}
