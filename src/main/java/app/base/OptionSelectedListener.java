/*
 * Callback receiving a BaseConfig with its index in the group and the group position.
 */
package app.base;

import com.cysavex.Models.config.BaseConfig;

public interface OptionSelectedListener {
    public void onOptionSelected(BaseConfig config, int indexInGroup, int groupPosition);

}
