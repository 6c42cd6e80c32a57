package app.base;

import com.cysavex.Models.AssetFormObject;

public interface FormHost {
    /**
     * getFormRecord returns the workflow's form record; onFormCancelled runs when the form is cancelled.
     */
    public AssetFormObject getFormRecord();

    public void onFormCancelled();
}
