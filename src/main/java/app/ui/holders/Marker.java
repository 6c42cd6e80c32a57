package app.ui.holders;

/**
 * Carries no members; types implement it only to be recognised by type.
 */
public interface Marker {
    // marker interface
}
