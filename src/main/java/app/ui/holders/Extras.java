package app.ui.holders;

import java.io.Serializable;

/**
 * Serializable so extras can be carried inside a Bundle or Intent; attachExtras is a no-op unless
 * a subclass overrides it.
 */
public interface Extras extends Serializable {
    // just a marker interface which is used to attach one or more extras
}
