/*
 * Builds the user and organization request body from stored preferences, and writes the server's
 * reply into the "user_prefs" shared preferences and the theme preferences. parseResponse copies
 * only keys that are present, so absent keys keep their previously stored values. It commits all
 * editor writes together in a single apply at the end.
 */
package com.cysavex.Utilities.apiparser.parser;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.core.settings.ThemePreferences;
import app.core.settings.UserPreferences;
import app.onboarding.OnboardingState;

import org.json.JSONException;
import org.json.JSONObject;

public class UserOrgJSONParser {

    /**
     * Sends the stored uud, oud and account id. A JSONException is only printed, and the partly
     * filled object is returned.
     */
    public JSONObject parseRequest(Context context) {
        UserPreferences userPreference = new UserPreferences(context);
        JSONObject userOrg = new JSONObject();
        try {
            userOrg.put("uud", userPreference.getUud());
            userOrg.put("oud", userPreference.getOud());
            userOrg.put("acc_id", userPreference.getAccId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userOrg;
    }

    public void parseResponse(JSONObject jsonObject) {
        JSONObject userObject;
        // Without "u" an empty object is used, so none of the user fields are written.
        if (jsonObject.has("u")) {
            userObject = jsonObject.optJSONObject("u");
        } else {
            userObject = new JSONObject();
        }
        // Several values are stored under names that differ from the response keys, such as uid as
        // userid and acc_id as accId.
        SharedPreferences.Editor editor = Cysavex.getContext().getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit();
        if (userObject.has("uid")) {
            editor.putLong("userid", userObject.optLong("uid"));
        }
        if (userObject.has("uname")) {
            editor.putString("username", userObject.optString("uname"));
        }
        if (userObject.has("uimg")) {
            editor.putString("profilepic", userObject.optString("uimg"));
        }
        if (userObject.has("uorg")) {
            editor.putString("organization", userObject.optString("uorg"));
        }
        if (userObject.has("email")) {
            editor.putString("email", userObject.optString("email"));
        }
        if (jsonObject.has("ida")) {
            // Because has() is checked first, the defaults passed to these opt calls apply only
            // when the value is present but cannot be read as the expected type.
            editor.putBoolean("isAdhocTaskCreationEnable", jsonObject.optBoolean("ida", false));
        }
        if (jsonObject.has("dfm")) {
            editor.putInt("isDefaultFormInline", jsonObject.optInt("dfm", 1));
        }
        if (jsonObject.has("ifse")) {
            editor.putBoolean("isFormSettingEnabled", jsonObject.optBoolean("ifse", true));
        }

        if (jsonObject.has("itua")) {
            editor.putBoolean("isTaskUserAvailable", jsonObject.optBoolean("itua", true));
        }
        if (jsonObject.has("delete_apps_on_logout")) {
            editor.putBoolean("isdeleteAppsOnLogout", jsonObject.optBoolean("delete_apps_on_logout", true));
        }
        if (jsonObject.has("isFormCachingEnable")) {
            editor.putBoolean("isFormCachingEnable", jsonObject.optBoolean("isFormCachingEnable", true));
        }
        if (jsonObject.has("lte")) {
            editor.putBoolean("location_tracking_enabled", jsonObject.optBoolean("lte", false));
        }
        if (jsonObject.has("oud")) {
            editor.putString("oud", jsonObject.optString("oud", ""));
        }
        if (jsonObject.has("uud")) {
            editor.putString("uud", jsonObject.optString("uud", ""));
        }
        if (jsonObject.has("app_sync_resp_type")) {
            editor.putString("app_sync_resp_type", jsonObject.optString("app_sync_resp_type", ""));
        }
        if (jsonObject.has("humanize_date_time")) {
            editor.putString("humanize_date_time", jsonObject.optString("humanize_date_time"));
        }

        if (jsonObject.has("acc_id")) {
            editor.putString("accId", jsonObject.optString("acc_id", ""));
        }
        if (jsonObject.has("uobs")) {
            JSONObject onboarding = jsonObject.optJSONObject("uobs");
            if (onboarding.optBoolean("eligible", false)) {
                // An eligible user gets progress reset with true only when "completed" is
                // explicitly false, since it defaults to true; an ineligible user always gets
                // false.
                OnboardingState.resetOnboardingProgress(Cysavex.getContext(), !onboarding.optBoolean("completed", true));
            } else {
                OnboardingState.resetOnboardingProgress(Cysavex.getContext(), false);
            }

        }

        JSONObject theme = jsonObject.optJSONObject("theme");
        if (theme != null) {
            // Theme values go through ThemePreferences directly, not through this editor, and the
            // background type falls back to G when absent.
            ThemePreferences themePreferences = new ThemePreferences(Cysavex.getContext());
            themePreferences.setBackgroundType(theme.optString("background_type", "G"));
            themePreferences.setCover(theme.optString("cover"));
            themePreferences.setColor1(theme.optString("color1"));
            themePreferences.setColor2(theme.optString("color2"));
            themePreferences.setIcon(theme.optString("icon"));
        }
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background without reporting failure.
        editor.apply();
    }
}
