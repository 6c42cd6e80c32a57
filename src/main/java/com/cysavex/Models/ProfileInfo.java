/*
 * Profile fields plus a helper that picks the name to display.
 */
package com.cysavex.Models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProfileInfo {
    private long id;
    private String name, summary, nickname;
    /**
     * The JSON key "fclt" is bound to fullLabel by Jackson.
     */
    @JsonProperty("fclt")
    private String fullLabel;

    /**
     * Returns the nickname when it is non-empty; otherwise it joins the first and last names with
     * a space. For example, ("", "first", "last") gives "first last", and a null first or last
     * name is formatted as the text null.
     */
    public static String buildDisplayName(String nickName, String firstName, String lastName) {
        String displayName;
        if (nickName == null || nickName.equals(""))
            displayName = String.format("%s %s", firstName, lastName);
        else
            displayName = nickName;
        return displayName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFullLabel() {
        return fullLabel;
    }

    public void setFullLabel(String fullLabel) {
        this.fullLabel = fullLabel;
    }

    public long getId() {
        return id;
    }

    public String getSummary() {
        return summary;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
