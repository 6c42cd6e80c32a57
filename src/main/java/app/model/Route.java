/*
 * Serializable holder of a name, title, description, enabled flag, image path and a lazily created
 * Metrics object; only getImagePath and getMetrics do more than return a field.
 */
package app.model;

import android.text.TextUtils;

import java.io.Serializable;

public class Route implements Serializable {

    private String name;
    private String title;
    private String description;
    private boolean enabled;

    private String imagePath = "/";


    private Metrics metrics;

    public String getName() {
        return name;
    }

    public String getImagePath() {
        // A null or empty image path reads as "", never null; the field itself defaults to "/".
        if (TextUtils.isEmpty(imagePath)) {
            return "";
        }
        return imagePath;
    }

    /**
     * Creates Metrics on the first call and keeps it, so later calls return the same object; a new
     * Metrics reports length 0.0, since length has no setter.
     */
    public Metrics getMetrics() {
        if (metrics == null) {
            metrics = new Metrics();
        }
        return metrics;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImagePath(String path) {
        this.imagePath = path;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }


    /**
     * A non-static inner class, so each Metrics holds a reference to its Route and is serialized
     * together with it.
     */
    public class Metrics implements Serializable {
        private double length;

        public double getLength() {
            return length;
        }

    }
}
