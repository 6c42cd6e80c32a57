/*
 * Prepares stored markup for rendering. It swaps two resource strings for the {{ and }}
 * placeholder braces, then adjusts the images that carry the imgborder class and point into the
 * account media path.
 */
package app.markup;

import android.content.Context;

import com.cysavex.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class HtmlImageCleaner {
    private static String OPEN_TAG = "{{";
    private static String CLOSE_TAG = "}}";

    public static String cleanImageBorders(Context context, String content) {
        // restore placeholder braces and strip image borders
        Element doc = Jsoup.parse(content
                .replace(context.getString(R.string.unwanted_string_1), OPEN_TAG)
                .replace(context.getString(R.string.unwanted_string_2), CLOSE_TAG));
        for (Element p : doc.getElementsByClass("imgborder")) {
            // only process images uploaded by the User
            if (p.attr("src").contains("/images/media/account/")) {
                // Replacing the class word and then trimming turns "imgborder left" into "left".
                p.attr("class", p.attr("class").replace("imgborder", "").trim());
                // Keeps only the text after the last slash, so a src ending in
                // /images/media/account/7/pic.png becomes pic.png.
                p.attr("src", p.attr("src").substring(p.attr("src").lastIndexOf("/") + 1));
            }
        }
        return doc.toString();
    }
}
