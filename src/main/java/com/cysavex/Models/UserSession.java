/*
 * Keeps a single process-wide user session that mirrors the user_prefs shared preferences. The
 * private constructor forces access through loadSession, which creates the instance on first use
 * and reloads every field from preferences on each call.
 */
package com.cysavex.Models;

import android.content.Context;
import android.content.SharedPreferences;

public class UserSession {
    private static UserSession instance;

    private long userId;
    private String userName;
    private String email;
    private String profilePic;
    private String organization;
    private boolean loggedIn;
    /**
     * Matches the default used when the preference is absent, so the value reads 1 both before a
     * load and after a load without that key.
     */
    private int defaultFormInline = 1;

    /**
     * Each call overwrites every field, so values changed through the setters are lost on the next
     * load; the setters change memory only and write nothing to preferences. Missing keys give
     * user id 0, null strings, logged out, and an inline flag of 1.
     */
    public static UserSession loadSession(Context context) {
        if (instance == null) {
            instance = new UserSession();
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
        instance.setUserId(sharedPreferences.getLong("userid", 0));
        instance.setUserName(sharedPreferences.getString("username", null));
        instance.setEmail(sharedPreferences.getString("email", null));
        instance.setProfilePic(sharedPreferences.getString("profilepic", null));
        instance.setOrganization(sharedPreferences.getString("organization", null));
        instance.setLoggedIn(sharedPreferences.getBoolean("isLoggedIn", false));
        instance.setDefaultFormInline(sharedPreferences.getInt("isDefaultFormInline", 1));
        return instance;
    }

    private UserSession() {
    }

    public int getDefaultFormInline() {
        return defaultFormInline;
    }

    public String getEmail() {
        return email;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getUserName() {
        return userName;
    }

    public String getOrganization() {
        return organization;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setDefaultFormInline(int defaultFormInline) {
        this.defaultFormInline = defaultFormInline;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
