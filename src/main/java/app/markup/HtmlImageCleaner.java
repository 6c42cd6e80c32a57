package app.markup;

import android.content.Context;

import com.cysavex.R;

import m.b.a;
import m.b.f.h_2;

public class HtmlImageCleaner {
    private static String OPEN_TAG = "{{";
    private static String CLOSE_TAG = "}}";

    /**
     * Turns the two resource strings back into the {{ and }} placeholder braces before parsing, so
     * later placeholder replacement can find them.
     */
    public static String cleanImageBorders(Context context, String content) {
        // restore placeholder braces and strip image borders
        h_2 doc = a.a(content
                .replace(context.getString(R.string.unwanted_string_1), OPEN_TAG)
                .replace(context.getString(R.string.unwanted_string_2), CLOSE_TAG));
        for (h_2 p : doc.k0("imgborder")) {
            // only process images uploaded by the User
            if (p.f("src").contains("/images/media/account/")) {
                // Removing the class name and trimming can leave an empty class attribute, which
                // stays on the element.
                p.c0("class", p.f("class").replace("imgborder", "").trim());
                // Keeps only the file name after the last slash, e.g.
                // "/images/media/account/x.png" becomes "x.png".
                p.c0("src", p.f("src").substring(p.f("src").lastIndexOf("/") + 1));
            }
        }
        return doc.toString();
    }
}
