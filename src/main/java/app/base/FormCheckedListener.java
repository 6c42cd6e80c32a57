/*
 * Callback reporting a FormItem together with a boolean checked flag.
 */
package app.base;

import com.cysavex.Models.FormItem;

public interface FormCheckedListener {
    public void onFormPicked(FormItem formItem, boolean checked);
}
