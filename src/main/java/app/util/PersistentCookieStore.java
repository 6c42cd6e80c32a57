/*
 * Implements HttpClient's CookieStore over SharedPreferences. addCookie serialises a cookie's
 * fields to JSON text, decode rebuilds a BasicClientCookie from that text, and getCookies runs
 * clearExpired before decoding every stored entry. Every write goes through apply, so changes are
 * queued to disk without blocking the calling thread.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cookie store for CookieHttpClient kept in the "cookiePrefs" file, one JSON entry per cookie
 * keyed by name and domain, so the session survives new clients and restarts. A cookie with the
 * same name and domain replaces the stored one; expired cookies are dropped on read.
 */
public class PersistentCookieStore implements CookieStore {

    private final SharedPreferences preferences;

    public PersistentCookieStore(Context context) {
        preferences = context.getSharedPreferences("cookiePrefs", Context.MODE_PRIVATE);
    }

    @Override
    public void addCookie(Cookie cookie) {
        // The key joins name and domain, so "sid" for two domains is stored as two entries while a
        // second "sid" for the same domain overwrites the first.
        String key = cookie.getName() + "|" + cookie.getDomain();
        // A cookie that is already expired deletes the stored entry instead of being saved; this
        // is how a server removes a cookie.
        if (cookie.isExpired(new Date())) {
            preferences.edit().remove(key).apply();
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("name", cookie.getName());
            json.put("value", cookie.getValue());
            json.put("domain", cookie.getDomain());
            json.put("path", cookie.getPath());
            json.put("secure", cookie.isSecure());
            json.put("version", cookie.getVersion());
            if (cookie.getExpiryDate() != null) {
                // Stored as epoch milliseconds. A cookie without an expiry date has no "expiry"
                // key and comes back with no expiry date.
                json.put("expiry", cookie.getExpiryDate().getTime());
            }
            preferences.edit().putString(key, json.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<Cookie> getCookies() {
        // Runs first so that expired or unreadable entries are removed from storage, not only
        // skipped in the returned list.
        clearExpired(new Date());
        List<Cookie> cookies = new ArrayList<>();
        for (Object value : preferences.getAll().values()) {
            Cookie cookie = decode((String) value);
            if (cookie != null) cookies.add(cookie);
        }
        return cookies;
    }

    @Override
    public boolean clearExpired(Date date) {
        boolean cleared = false;
        SharedPreferences.Editor editor = preferences.edit();
        // All removals are collected in one editor and applied once at the end. The return value
        // is true when at least one entry was removed.
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            Cookie cookie = decode((String) entry.getValue());
            // An entry decode cannot read counts as expired and is removed as well.
            if (cookie == null || cookie.isExpired(date)) {
                editor.remove(entry.getKey());
                cleared = true;
            }
        }
        editor.apply();
        return cleared;
    }

    @Override
    public void clear() {
        preferences.edit().clear().apply();
    }

    private static Cookie decode(String value) {
        try {
            JSONObject json = new JSONObject(value);
            // A missing "name" throws JSONException and makes decode return null; a missing value,
            // domain or path becomes null.
            BasicClientCookie cookie = new BasicClientCookie(json.getString("name"), json.optString("value", null));
            cookie.setDomain(json.optString("domain", null));
            cookie.setPath(json.optString("path", null));
            cookie.setSecure(json.optBoolean("secure"));
            cookie.setVersion(json.optInt("version"));
            if (json.has("expiry")) {
                cookie.setExpiryDate(new Date(json.getLong("expiry")));
            }
            return cookie;
        } catch (JSONException e) {
            return null;
        }
    }
}
