/*
 * Reads an AppInfo's host app metadata as JSON and checks whether its formSelection object has
 * type QRScanning. getSelectionType returns the string QRScanning in that case. It returns null in
 * every other case, including null input, metadata that fails to parse, a missing key or any other
 * type value.
 */
package form.submit;

import com.cysavex.Models.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class FormSelectionParser {
    public static String getSelectionType(AppInfo appInfo) {
        JSONObject metadata = null;
        if (appInfo != null && appInfo.getHostAppMetadata() != null) {
            try {
                // A parse failure is only logged; metadata stays null, so the method falls through
                // to return null.
                metadata = new JSONObject(appInfo.getHostAppMetadata());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // has() is checked first, so get below finds the key present.
            if (metadata != null && metadata.has("formSelection")) {
                try {
                    // If formSelection holds a non-object value such as a string,
                    // selection is left null.
                    Object selectionValue = metadata.get("formSelection");
                    JSONObject selection = selectionValue instanceof JSONObject ? (JSONObject) selectionValue : null;
                    if (selection != null) {
                        if(selection.has("type")){
                            String type=selection.optString("type","");
                            // The match is exact and case-sensitive, so a type of qrscanning or
                            // QRScanning with extra spaces yields null.
                            if(type.equals("QRScanning"))
                            return "QRScanning";
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
