/*
 * Decides whether data may be submitted with the form of a given id and returns a SubmitResult
 * holding a status and a message. It looks up the form and its app, then runs its checks in order:
 * the form exists, the app exists, the app's installable code is 1, the form is not hidden, and
 * finally the adding setting from the form meta. The first check that fails sets a denial message
 * and ends the call.
 */
package form.submit;

import com.cysavex.Models.AppInfo;
import com.cysavex.Models.FormItem;
import com.cysavex.Models.FormSettings;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.database.AndromedaDataManager;

public class FormSubmitChecker {

    public static SubmitResult checkSubmitPermission(int formID) {
        // A new manager is made on each call, and initCacheHelper runs before any of the lookups
        // below.
        AndromedaDataManager dm = new AndromedaDataManager(Cysavex.getContext());
        dm.initCacheHelper();
        SubmitResult result = new SubmitResult();
        // Starts as allowed, so a form that passes every check with allowAdding -1 returns status
        // 1 and a message that was never set, which is null.
        result.status = 1;
        FormItem formItem = dm.getFormItemById(formID);
        if (formItem == null) {
            // Every exit calls close() on the data manager before returning, so a new return
            // path should do the same.
            dm.close();
            return setDenied(Cysavex.getContext().getString(R.string.error_form_not_found), result);
        }

        // Built from the form meta before the app lookup; only its allowAdding value is read
        // below.
        FormSettings permission = new FormSettings(formItem.getFormMeta());
        AppInfo info = dm.getAppInfoById(formItem.getAssetFormId());
        if (info == null) {
            dm.close();
            return setDenied(Cysavex.getContext().getString(R.string.error_app_not_found), result);
        }

        // Any code other than 1, for example 0 or 2, denies submission.
        if (info.getInstallableCode() != 1) {
            dm.close();
            return setDenied(Cysavex.getContext().getString(R.string.error_you_dont_have_permission_to_submit_data_using_this_form), result);
        }

        if (formItem.isHidden()) {
            dm.close();
            return setDenied(Cysavex.getContext().getResources().getString(R.string.error_you_dont_have_access_to_this_form), result);
        }


        // -1 leaves the result as it is
        if (permission.getAllowAdding() != -1) {
            // Example: allowAdding 1 gives status 1 and an empty message; 0, or any value other
            // than 1 and -1, gives status 0 with the permission message.
            if (permission.getAllowAdding() == 1) {
                dm.close();
                return setAllowed("", result);
            } else {
                dm.close();
                return setDenied(Cysavex.getContext().getString(R.string.error_you_dont_have_permission_to_submit_data_using_this_form), result);
            }
        }


        dm.close();
        return result;
    }

    private static SubmitResult setAllowed(String message, SubmitResult result) {
        result.status = 1;
        result.message = message;
        return result;
    }

    private static SubmitResult setDenied(String message, SubmitResult result) {
        result.status = 0;
        result.message = message;
        return result;
    }


    // status is 1 when submitting is allowed, 0 when it is denied
    public static class SubmitResult {
        public int status;
        public String message;
    }

}
