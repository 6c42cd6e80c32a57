/*
 * Binds one calendar event to a row: the title, or the event name when the title is blank, the
 * time formatted from the event's ISO date, and a background chosen by event type. The layout's
 * own background is captured once at construction, so a row recycled from a coloured event can
 * restore it, and setHighlighted switches the text colours to match. Tapping the row opens the
 * event through EventNavigator.
 */
package app.adapters;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Models.CalendarEvent;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.util.CalendarUtils;
import app.util.CommonUtils;
import app.util.EventNavigator;

public class EventViewHolder extends RecyclerView.ViewHolder {
    TextView name, time;
    LinearLayout container;
    /**
     * Captured before any bind replaces it, then restored by bind for event types without a
     * colour.
     */
    private final Drawable defaultBackground;

    public EventViewHolder(View itemView) {
        super(itemView);
        name = itemView.findViewById(R.id.textView_event_name);
        time = itemView.findViewById(R.id.textView_event_time);
        container = itemView.findViewById(R.id.ll_event);
        defaultBackground = container.getBackground();
    }

    public void bind(final CalendarEvent event) {
        String value = !CommonUtils.isBlank(event.getTitle()) ? event.getTitle() : event.getEventName();
        name.setText(value);
        time.setText(CalendarUtils.formatIsoToTime(event.getEventDate()));

        // Only these two event types get a coloured background and white text; other types
        // restore the layout's original background.
        if (event.getEventType().equals("Choice 1")) {
            container.setBackgroundResource(R.drawable.rounded_green_event);
            setHighlighted(true);
        } else if (event.getEventType().equals("Choice 2")) {
            container.setBackgroundResource(R.drawable.rounded_purple_event);
            setHighlighted(true);
        } else {
            container.setBackground(defaultBackground);
            setHighlighted(false);
        }

        // A new listener is set on each bind, so a tap opens the event most recently bound to this
        // row.
        itemView.setOnClickListener((view) -> EventNavigator.getInstance().openEvent(Cysavex.getContext(), event));

    }

    /**
     * Both branches set both views, so a recycled row never keeps the colours of its previous
     * event.
     */
    public void setHighlighted(boolean isHighlighted) {
        if (isHighlighted) {
            name.setTextColor(Color.WHITE);
            time.setTextColor(Color.WHITE);
        } else {

            name.setTextColor(Cysavex.getContext().getResources().getColor(R.color.black));
            time.setTextColor(Cysavex.getContext().getResources().getColor(R.color.TextLightGray));
        }
    }
}
