/*
 * A row holder for one choice that has an image and a text. When the row is selectable, a click on
 * either the image or the text flips the option's selected flag, paints both with a grey
 * background when selected, and then notifies the ChoiceListener. bind fills the image and text;
 * the item field is read by the click handler and updateSelection but is not assigned in this
 * class, so it must be set before either runs.
 */
package app.adapters;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;
import com.cysavex.Models.SelectableOption;

import app.image.ImageLoader;
import app.util.AppHelpers;

public class ChoiceListHolder extends RecyclerView.ViewHolder
{
    /**
     * One handler is shared by the image and the text, so a click on either toggles the same
     * option.
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // A click deselects when the item is already selected. Every other click selects.
            if(item.isSelected())
                updateSelection(false);
            else
                updateSelection(true);
            // The listener is called after the flag and the views have changed, so it sees the new
            // state.
            listener.onChoiceToggled(item);
        }
    };
    SelectableOption item;
    ChoiceListener listener;
    boolean selectable;
    CheckedTextView checkedText;
    private ImageView choiceImage;
    public ChoiceListHolder( View itemView, ChoiceListener listener, boolean selectable )
    {
        super( itemView );
        this.listener = listener;
        this.selectable = selectable;
        this.checkedText = itemView.findViewById( R.id.checked_text_with_item );
        this.choiceImage = itemView.findViewById( R.id.choiceListImageItem );
        // Without selectable, both views have their click handlers cleared.
        if( this.selectable )
        {
            this.checkedText.setOnClickListener(clickListener);
            this.choiceImage.setOnClickListener(clickListener);
        }
        else
        {
            this.checkedText.setOnClickListener( null );
            this.choiceImage.setOnClickListener( null );
        }
    }
    /**
     * Both the image and the text get the grey background, so the whole row shows the selection;
     * the model flag and check mark are updated with them.
     */
    public void updateSelection( boolean selected )
    {
        if ( selected )
        {
            choiceImage.setBackgroundColor(Color.LTGRAY);
            checkedText.setBackgroundColor(Color.LTGRAY);
        }
        else
        {
            choiceImage.setBackground(null);
            checkedText.setBackground(null);
        }
        this.item.setSelected(selected);
        this.checkedText.setChecked( selected );
    }

    /**
     * The image URL is the option's label joined onto BASE_URL, with ic_launcher passed as the
     * default, and the shown text is the option's code. The selected argument sets only the
     * image's selected state; the background and check mark change only through updateSelection.
     */
    public void bind( SelectableOption option, boolean selected )
    {
        String imageUrl = AppHelpers.BASE_URL+option.getLabel();
        ImageLoader.getInstance().loadUrlInto( imageUrl, R.drawable.ic_launcher, choiceImage );
        choiceImage.setSelected(selected);
        this.checkedText.setText( option.getCode() );
    }

    public interface ChoiceListener
    {
        void onChoiceToggled( SelectableOption item );
    }
}
