// Stand-in for com.github.angads25.toggle.interfaces.OnToggledListener (angads25 toggle, not
// served here).
package com.github.angads25.toggle.interfaces;

import com.github.angads25.toggle.model.ToggleableView;

public interface OnToggledListener {

    void onSwitched(ToggleableView toggleableView, boolean isOn);
}
