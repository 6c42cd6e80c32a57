/*
 * Hands out the shared PdfGenerator singleton as the app's DocumentGenerator.
 */
package app.markup;

import app.markup.pdf.DocumentGenerator;
import app.markup.pdf.PdfGenerator;

public class EditorProvider {
    public static DocumentGenerator getEditor() {
        return PdfGenerator.getInstance();
    }
}
