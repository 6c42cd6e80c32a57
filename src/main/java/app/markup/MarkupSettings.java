package app.markup;

/**
 * Plain holder for a markup string and its enabled flag; neither field has a default beyond Java's
 * null and false.
 */
public class MarkupSettings {
    // markup text
    private String text;

    // flag for markup enabled or disabled
    private boolean enabled;

    /**
     * Get markup text
     */
    public String getText() {
        return text;
    }

    /**
     * Check if current markup is enabled or disabled
     */
    public boolean getEnabled() {
        return enabled;
    }

    /**
     * Update markup text
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Update markup enabled or disabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
