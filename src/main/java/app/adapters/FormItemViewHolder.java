/*
 * Extends the title row: it looks up the form behind each pair's ResponseData item id in a local
 * data manager and loads that form's image into the icon, with a default form drawable as
 * placeholder. Each holder builds and prepares its own manager when constructed.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cysavex.Models.FormItem;
import com.cysavex.Models.KeyValuePair;
import com.cysavex.Models.ResponseData;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.database.AndromedaDataManager;
import app.image.ImageLoader;
import app.util.AppHelpers;

/**
 * Bottom-sheet row that shows the form's icon beside its title.
 */
class FormItemViewHolder extends BottomSheetTitleHolder {

    public ImageView icon;
    public AndromedaDataManager dataHelper;

    public FormItemViewHolder(View view, Context context) {
        super(view, context);
        titleButton = (Button) view.findViewById(R.id.textview_bottomsheet_title);
        icon = (ImageView) view.findViewById(R.id.imageview_icon);
        dataHelper = new AndromedaDataManager(Cysavex.getContext());
        // Runs once here, before any bind reads forms through dataHelper.
        dataHelper.initCacheHelper();
    }

    @Override
    public void bind(KeyValuePair keyValuePair) {
        super.bind(keyValuePair);
        // The pair's value must be a ResponseData, or this cast throws ClassCastException.
        ResponseData data = (ResponseData) keyValuePair.getValue();
        FormItem formItem = dataHelper.getFormItemById(data.getItemId());
        if (formItem != null) {
            String url = AppHelpers.BASE_URL + formItem.getFormImage();
            ImageLoader.getInstance().loadUrlInto(url, R.drawable.ic_default_form_icon_new, icon);
        }
    }
}
