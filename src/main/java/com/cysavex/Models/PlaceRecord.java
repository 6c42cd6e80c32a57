/*
 * A plain data holder for a place: text fields for codes, contact details, address parts and
 * links, plus coordinates, a timestamp, a rating and a sequence number. There is no constructor
 * logic and no validation, so each field starts at its Java default and holds whatever its setter
 * last stored.
 */
package com.cysavex.Models;

public class PlaceRecord {
    /**
     * All of these text fields start as null until set.
     */
    private String code,
            comment,
            tag,
            category,
            reference,
            area,
            region,
            country,
            postcode,
            photoUrl,
            address,
            label,
            title,
            phone,
            website,
            email,
            fileUrl,
            contactName;
    /**
     * Unset doubles read as 0.0, which cannot be told apart from a real zero latitude, longitude
     * or altitude.
     */
    private double latitude,
            longitude,
            altitude,
            timestamp;
    /**
     * Both default to 0, and nothing here restricts their range.
     */
    private int rating, sequence ;

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSyncFlag(boolean syncDone) {
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    /**
     * No range check is made: any double, including NaN, is stored.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * The long argument is widened to double, which stays exact for whole values up to 2^53 and
     * rounds the low digits above that.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setOrderIndex(int orderIndex) {
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setNoteText(String noteText) {
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns 0 for a record whose sequence was never set.
     */
    public int getSequence() {
        return sequence;
    }

    public String getContactName() {
        return contactName;
    }

    public String getCountry() {
        return country;
    }

    public String getRegion() {
        return region;
    }

    public String getLabel() {
        return label;
    }

    public String getPostcode() {
        return postcode;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getReference() {
        return reference;
    }

    /**
     * Returns a double even though the setter takes a long, so callers that compare against long
     * times must cast back.
     */
    public double getTimestamp() {
        return timestamp;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getCode() {
        return code;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getArea() {
        return area;
    }

    public String getCategory() {
        return category;
    }

    public String getWebsite() {
        return website;
    }

    public String getComment() {
        return comment;
    }

    public String getTag() {
        return tag;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Returns 0 when the rating was never set.
     */
    public int getRating() {
        return rating;
    }

    public String getTitle() {
        return title;
    }
}
