/*
 * Renders a spacer row whose height, taken in dp from the bound counter field, becomes the space
 * layout's top padding in pixels.
 */
package app.ui.holders;

import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.cysavex.R;

import app.form.widget.BaseWidget;
import app.form.widget.CounterField;
import app.util.AppHelpers;

public class SpaceWidget extends WidgetHolder {
    private LinearLayout spaceLayout;

    public SpaceWidget(View itemView, boolean isEditable) {
        super(itemView, isEditable);
        spaceLayout = itemView.findViewById(R.id.space);
    }

    @Override
    public void bind(BaseWidget item) {
        // For example, height 16 on a density-2.0 screen gives Math.round(32.0) = 32 px;
        // super.bind is not called here.
        CounterField propertyItem = (CounterField) item;
        // Height is applied as top padding after dp-to-px conversion.
        spaceLayout.setPadding(0, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                propertyItem.getHeight(), spaceLayout.getResources().getDisplayMetrics())), 0, 0);
    }
}
