/*
 * Declares what a form screen offers its widgets: opening a field after checking it may be opened,
 * showing and picking options by widget position, saving an option value, refreshing fields, and
 * validating and submitting. Because it extends Serializable, implementations must serialize as
 * well.
 */
package app.form;

import android.app.Activity;

import app.form.state.WidgetPosition;
import app.form.widget.BaseWidget;

import java.io.Serializable;

public interface FormHost extends Serializable {

    boolean hasPendingChanges();

    void showOptions(WidgetPosition[] options);

    void openField(BaseWidget widget);

    boolean canOpenField(BaseWidget widget);

    Activity getCurrentActivity();

    boolean isFormValid();

    void selectOption(WidgetPosition widgetPosition);

    void refreshFields();

    void saveOptionValue(WidgetPosition widgetPosition, String value, String optionKey);

    void validateAndSubmit();

}
