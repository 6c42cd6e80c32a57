/*
 * Picks hint text for a widget: its own editable or readonly placeholder when non-empty, otherwise
 * a string resource supplied by the widget.
 */
package app.form.widget;

import android.content.Context;

public class WidgetHints {

  public static String getPlaceHolderText(Context context, BaseWidget widget) {
    if (!widget.getPlaceHolder().isEmpty()) {
      return widget.getPlaceHolder();
    }
    // Falls back to getPromptStringRes, which throws in BaseWidget unless the widget's class
    // overrides it.
    return context.getString(widget.getPromptStringRes());
  }

  public static String getReadonlyPlaceHolderText(Context context, BaseWidget widget) {
    if (!widget.getReadonlyPlaceHolder().isEmpty()) {
      return widget.getReadonlyPlaceHolder();
    }
    return context.getString(widget.getNoDataResId());
  }
}
