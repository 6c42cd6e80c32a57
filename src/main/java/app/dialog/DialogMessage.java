/*
 * Defines the view of a dialog message that the dialog helpers read, with only the title settable.
 */
package app.dialog;

import java.io.Serializable;

public interface DialogMessage extends Serializable {
    void setTitle(String title);

    String getStyle();

    String getMessage();

    String getTitle();

    int getType();

    String getPageTitle();
}
