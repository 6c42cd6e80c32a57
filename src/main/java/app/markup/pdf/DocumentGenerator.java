/*
 * Contract for turning form markup and its widget list into a document, with the given Handler
 * passed along to the generator.
 */
package app.markup.pdf;

import android.content.Context;
import android.os.Handler;

import app.form.widget.BaseWidget;

import java.util.ArrayList;

public interface DocumentGenerator {
    void generatePdf(Context context, String markup, ArrayList<BaseWidget> widgetArrayList, Handler handler);
}
