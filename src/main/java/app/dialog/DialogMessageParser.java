/*
 * Turns JSON text into a SimpleDialogMessage, taking the title from "t", the page title from "pt",
 * the message from "m" and the style from "tp", together with the caller's type.
 */
package app.dialog;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogMessageParser {

    public static DialogMessage parseMessage(String content, int type) {

        // Empty content gives null, so callers must handle a missing message.
        if(content.equals("")) {
            return null;
        } else {
            try {
                JSONObject messageObject = new JSONObject(content);
                return new SimpleDialogMessage(messageObject.optString("t"), messageObject.optString("pt"), messageObject.optString("m"), type, messageObject.optString("tp"));
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON still yields a warning-style message that embeds the raw content.
                // It uses the constructor without a page title, so getPageTitle returns null.
                return new SimpleDialogMessage("Error", "Error format mismatch, please contact support team. \n Details: " + content, type, "warning");
            }

        }
    }
}
