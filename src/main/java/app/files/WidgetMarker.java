package app.files;

/**
 * Marks a widget screen that owns media values (CaptureImageFragment); it is the type the image
 * pager adapters take as WidgetValues.WidgetMarker.
 */
public interface WidgetMarker extends WidgetValues.WidgetMarker {
}
