package app.form.state;

import app.form.widget.BaseWidget;

import java.io.Serializable;

/**
 * @description Pair type class holding the widget position and the widget itself
 * but wont contains any dynamic information (just static)
 */
public class WidgetPosition implements Serializable {

    public int groupPosition, childPosition;
    public WidgetCopy widget;

    /**
     * Equality and hash use only the two positions, so sets keep one entry per position whatever
     * the widget. A null widget leaves the copy null.
     */
    public WidgetPosition(int groupPosition, int childPosition, BaseWidget widget) {
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
        //a copy of widget to be only kept which are really required
        if(widget!=null)
            this.widget = new WidgetCopy(widget);
        //just setting minimum needed data
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj instanceof WidgetPosition) {
            WidgetPosition position = (WidgetPosition) obj;
            return position.groupPosition == this.groupPosition &&
                    position.childPosition == this.childPosition;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // For example, group 2 and child 3 give 31 * 2 + 3 = 65.
        return 31 * groupPosition + childPosition;
    }

    @Override
    public String toString() {
        return "WidgetPosition{" +
                ", groupPosition=" + groupPosition +
                ", childPosition=" + childPosition +
                '}';
    }


}
