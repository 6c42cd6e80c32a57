package app.form.widget;

import java.io.Serializable;

/**
 * Anything that can report a display string; it is Serializable for storage with form state.
 */
public interface Displayable extends Serializable {
    String getParameters();
}
