/*
 * Loads a font from the app's assets and writes it into the named static family field of Typeface
 * through reflection, so text that later asks for that family gets the asset font.
 */
package app.core.common;

import android.content.Context;
import android.graphics.Typeface;

import app.logging.Logger;

import java.lang.reflect.Field;

/**
 * Makes the app's text use its own fonts: the typeface behind one of Typeface's static family
 * fields (DEFAULT, MONOSPACE, SERIF, SANS_SERIF) is replaced with a font from the assets.
 */
public class FontUtils {

    public static void setFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        // The asset is loaded before the field is looked up, so it is read even when the field
        // name matches nothing.
        final Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        try {
            final Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            // The field is static, so the target object is null; a name with no such declared
            // field ends in the catch below.
            field.set(null, typeface);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // The platform keeps its own typeface for this family.
            Logger.errorWithThrowable("FontUtils", "Can't replace " + staticTypefaceFieldName, e);
        }
    }
}
