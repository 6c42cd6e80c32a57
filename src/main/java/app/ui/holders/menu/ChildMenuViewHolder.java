/*
 * Shows one child menu entry with its title and an optional icon loaded from a URL, and tints both
 * according to selection state. Selected entries use the home screen's accent color, while others
 * use the base icon color and light gray text. Clicks are reported through the base menu holder.
 */
package app.ui.holders.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cysavex.Acts.ActAppHomeNew;
import com.cysavex.Models.config.BaseConfig;
import com.cysavex.R;

import app.image.ImageLoader;
import app.util.CommonUtils;

public class ChildMenuViewHolder extends BaseMenuViewHolder {
    private TextView titleView;
    private ImageView iconView;

    public ChildMenuViewHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.textview_advance_menu_child_title);
        iconView = itemView.findViewById(R.id.imageview_icon);
    }

    private void applyTint(boolean selected) {
        if (selected) {
            iconView.setColorFilter(ActAppHomeNew.accentColor);
            titleView.setTextColor(ActAppHomeNew.accentColor);
        } else {
            iconView.setColorFilter(ContextCompat.getColor(itemView.getContext(),R.color.icon_base_color));
            titleView.setTextColor(ContextCompat.getColor(itemView.getContext(),R.color.TextLightGray));
        }
    }

    @Override
    public void bind(BaseConfig baseConfig) {
        super.bind(baseConfig);
        titleView.setText(baseConfig.getTitle());

        // A blank icon URL skips loading and leaves whatever image the view already holds.
        // Otherwise the icon registered under list is passed to the loader along with the URL.
        if(!CommonUtils.isBlank(baseConfig.getIcon())) {
            ImageLoader.getInstance().loadUrlInto(baseConfig.getIcon(),(Integer) ActAppHomeNew.getMenuIcons().get("list"),iconView);
        }

        // The tint is applied on every bind so a recycled row never keeps the previous entry's
        // colors.
        applyTint(baseConfig.isSelected());
    }
}
