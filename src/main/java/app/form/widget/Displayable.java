package app.form.widget;

import java.io.Serializable;

/**
 * Anything that can report its parameters; it is Serializable for storage with form state.
 */
public interface Displayable extends Serializable {
    String getParameters();
}
