/*
 * A row holder for one text choice that can be ticked. When the row is selectable, a click flips
 * the item's selected flag, shows it as a grey background and a check mark, then tells the
 * listener. The item field must be assigned before any click, since the handler reads it and the
 * constructor does not set it.
 */
package app.adapters;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;
import com.cysavex.Models.TextChoice;

public class CheckableItemHolder extends RecyclerView.ViewHolder
{

    TextChoice item;
    CheckableItemListener listener;
    boolean selectable;
    CheckedTextView checkedText;

    public CheckableItemHolder( View itemView, CheckableItemListener listener, boolean selectable )
    {
        super( itemView );
        this.listener = listener;
        this.selectable = selectable;
        this.checkedText = itemView.findViewById( R.id.checked_text_item );
        if( this.selectable )
        {
            this.checkedText.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    // Any selected item is deselected whatever its position, and an unselected
                    // item is selected. The listener is called after the change.
                    if(item.isSelected() && getAdapterPosition() == 2)
                    {
                        updateSelection( false );
                    }
                    else if(item.isSelected())
                    {
                        updateSelection( false );
                    }
                    else
                    {
                        updateSelection( true );
                    }
                    listener.onItemToggled( item );
                }
            } );
        }
        else
        {
            // Not selectable: the text gets no click handler.
            this.checkedText.setOnClickListener( null );
        }
    }

    /**
     * Keeps the model flag, the check mark and the background in step; deselecting clears the
     * background instead of painting it.
     */
    public void updateSelection( boolean selected )
    {
        if ( selected )
        {
            checkedText.setBackgroundColor(Color.LTGRAY);
        }
        else
        {
            checkedText.setBackground(null);
        }
        this.item.setSelected(selected);
        this.checkedText.setChecked( selected );
    }

    public interface CheckableItemListener
    {
        void onItemToggled( TextChoice item );
    }
}
