/*
 * Holds the fields of a dialog message as passed to its constructors; afterwards only the title
 * can change, through setTitle.
 */
package app.dialog;

public class SimpleDialogMessage implements DialogMessage {

    private String title, message, style;
    private String pageTitle;
    private int type;

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getStyle() {
        return style;
    }

    /**
     * Leaves pageTitle null, so getPageTitle returns null for messages built this way.
     */
    public SimpleDialogMessage(String title, String message, int type, String style) {
        this.title = title;
        this.message = message;
        this.type = type;
        this.style = style;
    }
    /**
     * Note the argument order: pageTitle sits between title and message, so swapping it with the
     * four-argument form shifts every string by one slot.
     */
    public SimpleDialogMessage(String title, String pageTitle, String message, int type, String style) {
        this.title = title;
        this.pageTitle = pageTitle;
        this.message = message;
        this.type = type;
        this.style = style;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public int getType() {
        return this.type;
    }

    @Override
    public String getPageTitle() {
        return pageTitle;
    }
}
