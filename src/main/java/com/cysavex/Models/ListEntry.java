/*
 * Carries the title, rank, total, subtitle and tag of one list row. It can be passed between
 * Android components as a Parcelable, written by writeToParcel and rebuilt through CREATOR, or
 * handled as a Serializable.
 */
package com.cysavex.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ListEntry implements Parcelable, Serializable {
    String title;
    int rank;
    int total;

    public String getSubtitle() {
        return subtitle;
    }

    String subtitle;

    /**
     * Defaults to "", and is written to and read back from a Parcel.
     */
    private String tag = "";

    public String getTag() {
        return tag;
    }

    public int getRank() {
        return rank;
    }

    public int getTotal() {
        return total;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The four-argument constructor leaves tag at its default "".
     */
    public ListEntry(String title, int rank, int total, String subtitle) {
        this.title = title;
        this.rank = rank;
        this.total = total;
        this.subtitle = subtitle;
    }


    public ListEntry(String title, int rank, int total, String subtitle, String tag) {
        this.title = title;
        this.rank = rank;
        this.total = total;
        this.subtitle = subtitle;
        this.tag = tag;
    }

    /**
     * title and subtitle stay null, rank and total stay 0, and tag stays "".
     */
    public ListEntry() {

    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors, only strings and ints.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Title, rank, total, subtitle and tag are written. The
        // read order in the Parcel constructor must match this write order.
        parcel.writeString(this.title);
        parcel.writeInt(this.rank);
        parcel.writeInt(this.total);
        parcel.writeString(this.subtitle);
        parcel.writeString(this.tag);
    }

    protected ListEntry(Parcel in) {
        this.title = in.readString();
        this.rank = in.readInt();
        this.total = in.readInt();
        this.subtitle = in.readString();
        // If tag was written as null, it reads back as null, which replaces the "" default.
        this.tag = in.readString();
    }

    /**
     * Android's Parcel machinery looks up this static field to rebuild entries. createFromParcel
     * hands the Parcel to the protected constructor, and newArray allocates an empty array of the
     * requested size.
     */
    public static final Creator<ListEntry> CREATOR = new Creator<ListEntry>() {
        @Override
        public ListEntry createFromParcel(Parcel in) {
            return new ListEntry(in);
        }

        @Override
        public ListEntry[] newArray(int size) {
            return new ListEntry[size];
        }
    };
}
