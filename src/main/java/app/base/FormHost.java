package app.base;

import com.cysavex.Models.AssetFormObject;

public interface FormHost {
    /**
     * onHostReady signals that the host can now serve its form settings.
     */
    public AssetFormObject getFormSettings();

    public void onHostReady();
}
