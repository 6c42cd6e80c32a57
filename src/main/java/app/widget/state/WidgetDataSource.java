/*
 * Contract through which widget updaters attach a form model and get a history JSON string for a
 * widget.
 */
package app.widget.state;

import app.form.widget.BaseWidget;

import com.cysavex.Models.AssetFormObject;

import java.io.Serializable;

public interface WidgetDataSource extends Serializable{
    void setModel(AssetFormObject model);

    String buildHistoryJson(BaseWidget widget);
}
